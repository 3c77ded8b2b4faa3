// Stand-in for Couchbase Lite (com.couchbase.lite), written from the callers in
// application/AppInstance.java.
package com.couchbase.lite;

/**
 * A replicator's status change, as handed to a ReplicatorChangeListener.
 */
public class ReplicatorChange {
    private final Replicator.Status status;

    ReplicatorChange(Replicator.Status status) {
        this.status = status;
    }

    public Replicator.Status getStatus() {
        return status;
    }
}
