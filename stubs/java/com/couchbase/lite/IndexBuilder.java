// Stand-in for Couchbase Lite (com.couchbase.lite), written from the callers in
// application/AppInstance.java.
package com.couchbase.lite;

/**
 * Builds index definitions for Database.createIndex.
 */
public final class IndexBuilder {
    private IndexBuilder() {
    }

    public static Index valueIndex(ValueIndexItem... items) {
        return new Index();
    }
}
