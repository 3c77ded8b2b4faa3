// Stand-in for Couchbase Lite (com.couchbase.lite), written from the callers in
// application/AppInstance.java.
package com.couchbase.lite;

/**
 * One indexed property of a value index.
 */
public class ValueIndexItem {
    private ValueIndexItem() {
    }

    public static ValueIndexItem property(String property) {
        return new ValueIndexItem();
    }
}
