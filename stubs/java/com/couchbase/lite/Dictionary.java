// Stand-in for Couchbase Lite (com.couchbase.lite), written from the callers in
// helpers/DbHelper.java.
package com.couchbase.lite;

import java.util.Map;

/**
 * A dictionary value read from a query result.
 */
public class Dictionary {
    final Map<String, Object> map;

    Dictionary(Map<String, Object> map) {
        this.map = map;
    }

    public Map<String, Object> toMap() {
        return Document.plainMap(map);
    }
}
