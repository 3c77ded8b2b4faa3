// Stand-in for Couchbase Lite (com.couchbase.lite), written from the callers in
// application/AppInstance.java.
package com.couchbase.lite;

/**
 * Told of each replicator status change.
 */
public interface ReplicatorChangeListener {
    void changed(ReplicatorChange change);
}
