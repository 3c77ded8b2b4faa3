// Stand-in for Couchbase Lite (com.couchbase.lite), written from the callers in
// helpers/DbHelper.java and application/AppInstance.java.
package com.couchbase.lite;

/**
 * Thrown when a database operation fails, e.g. its file can't be read or written.
 */
public class CouchbaseLiteException extends Exception {
    public CouchbaseLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
