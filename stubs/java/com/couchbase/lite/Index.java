// Stand-in for Couchbase Lite (com.couchbase.lite), written from the callers in
// application/AppInstance.java.
package com.couchbase.lite;

import java.util.Arrays;
import java.util.List;

/**
 * An index definition as built by IndexBuilder.
 */
public class Index {
    private final List<ValueIndexItem> items;

    Index(ValueIndexItem... items) {
        this.items = Arrays.asList(items);
    }
}
