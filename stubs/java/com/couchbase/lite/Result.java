// Stand-in for Couchbase Lite (com.couchbase.lite), written from the callers in
// helpers/DbHelper.java.
package com.couchbase.lite;

import java.util.Map;

/**
 * One row of a query: its selected columns by name.
 */
public class Result {
    private final Map<String, Object> columns;

    Result(Map<String, Object> columns) {
        this.columns = columns;
    }

    /**
     * The column as a Dictionary, or null when it is absent or not a dictionary.
     */
    @SuppressWarnings("unchecked")
    public Dictionary getDictionary(String key) {
        Object value = columns.get(key);
        return value instanceof Map ? new Dictionary((Map<String, Object>) value) : null;
    }

    /**
     * The column as a String, or null when it is absent or not a string.
     */
    public String getString(String key) {
        Object value = columns.get(key);
        return value instanceof String ? (String) value : null;
    }
}
