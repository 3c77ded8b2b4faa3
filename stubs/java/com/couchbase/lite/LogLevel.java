// Stand-in for Couchbase Lite (com.couchbase.lite), written from the callers in
// application/AppInstance.java.
package com.couchbase.lite;

/**
 * Log verbosity.
 */
public enum LogLevel {
    VERBOSE, ERROR
}
