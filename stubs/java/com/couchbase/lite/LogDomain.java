// Stand-in for Couchbase Lite (com.couchbase.lite), written from the callers in
// application/AppInstance.java.
package com.couchbase.lite;

/**
 * Areas whose log level can be set.
 */
public enum LogDomain {
    REPLICATOR, QUERY, DATABASE
}
