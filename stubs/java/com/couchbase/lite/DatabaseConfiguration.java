// Stand-in for Couchbase Lite (com.couchbase.lite), written from the callers in
// application/AppInstance.java.
package com.couchbase.lite;

/**
 * Options for opening a database; the defaults keep it in the app's files directory.
 */
public class DatabaseConfiguration {
}
