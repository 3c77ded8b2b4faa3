// Stand-in for Couchbase Lite (com.couchbase.lite), written from the callers in
// helpers/DbHelper.java.
package com.couchbase.lite;

import java.util.Map;
import java.util.UUID;

/**
 * A document being written; without an id it gets a generated one.
 */
public class MutableDocument extends Document {
    public MutableDocument(Map<String, Object> data) {
        this(UUID.randomUUID().toString(), data);
    }

    public MutableDocument(String id, Map<String, Object> data) {
        super(id, data);
    }

    public MutableDocument setLong(String key, long value) {
        properties.put(key, value);
        return this;
    }

    public MutableDocument setString(String key, String value) {
        properties.put(key, value);
        return this;
    }

    public MutableDocument setBoolean(String key, boolean value) {
        properties.put(key, value);
        return this;
    }

    public MutableDocument setArray(String key, MutableArray value) {
        properties.put(key, plain(value));
        return this;
    }
}
