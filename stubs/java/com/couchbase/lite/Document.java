// Stand-in for Couchbase Lite (com.couchbase.lite), written from the callers in
// helpers/DbHelper.java.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A stored document: its id and a snapshot of its properties.
 */
public class Document {
    final String id;
    final Map<String, Object> properties;

    Document(String id, Map<String, ?> properties) {
        this.id = id;
        this.properties = plainMap(properties);
    }

    public String getId() {
        return id;
    }

    /**
     * The properties as plain Maps, Lists, Strings, Numbers, Booleans and nulls (a copy).
     */
    public Map<String, Object> toMap() {
        return plainMap(properties);
    }

    public MutableDocument toMutable() {
        return new MutableDocument(id, properties);
    }

    static Map<String, Object> plainMap(Map<?, ?> map) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            copy.put(String.valueOf(e.getKey()), plain(e.getValue()));
        }
        return copy;
    }

    /**
     * Copies a value into plain collections, unwrapping MutableArray and Dictionary.
     */
    static Object plain(Object value) {
        if (value instanceof MutableArray) {
            value = ((MutableArray) value).list;
        } else if (value instanceof Dictionary) {
            value = ((Dictionary) value).map;
        }
        if (value instanceof Map) {
            return plainMap((Map<?, ?>) value);
        }
        if (value instanceof Iterable) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (Iterable<?>) value) {
                copy.add(plain(item));
            }
            return copy;
        }
        return value;
    }
}
