// Stand-in for Couchbase Lite (com.couchbase.lite), written from the callers in
// helpers/DbHelper.java and application/AppInstance.java.
package com.couchbase.lite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named document store kept as one JSON file ({@code <name>.cblite.json}) in the files
 * directory of the context given to CouchbaseLite.init, so its documents survive a restart.
 * Every change rewrites the file.
 */
public class Database {
    private final String name;
    private final File file;
    private final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();

    public Database(String name, DatabaseConfiguration config) throws CouchbaseLiteException {
        this.name = name;
        this.file = new File(CouchbaseLite.getContext().getFilesDir(), name + ".cblite.json");
        if (file.exists()) {
            try {
                JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                Iterator<String> ids = root.keys();
                while (ids.hasNext()) {
                    String id = ids.next();
                    documents.put(id, fromJson(root.getJSONObject(id)));
                }
            } catch (IOException | JSONException e) {
                throw new CouchbaseLiteException("Can't open database " + name, e);
            }
        }
    }

    String getName() {
        return name;
    }

    /**
     * Accepted; this stand-in writes no log.
     */
    public static void setLogLevel(LogDomain domain, LogLevel level) {
    }

    /**
     * Accepted; queries scan every document, so an index changes nothing.
     */
    public void createIndex(String name, Index index) throws CouchbaseLiteException {
    }

    /**
     * The stored document with this id, or null.
     */
    public synchronized Document getDocument(String id) {
        Map<String, Object> properties = documents.get(id);
        return properties == null ? null : new Document(id, properties);
    }

    /**
     * Stores the document under its id, replacing any earlier version whole.
     */
    public synchronized void save(MutableDocument document) throws CouchbaseLiteException {
        documents.put(document.getId(), Document.plainMap(document.properties));
        write();
    }

    public synchronized void delete(Document document) throws CouchbaseLiteException {
        documents.remove(document.getId());
        write();
    }

    /**
     * Deletes the database and its file.
     */
    public synchronized void delete() throws CouchbaseLiteException {
        // Unlike Couchbase Lite, where a deleted database is closed and later calls on it fail,
        // this stub leaves an empty store that still works, and a later save or compact writes the
        // file again.
        documents.clear();
        if (file.exists() && !file.delete()) {
            throw new CouchbaseLiteException("Can't delete " + file, null);
        }
    }

    public synchronized long getCount() {
        return documents.size();
    }

    /**
     * Rewrites the file from the documents held.
     */
    public synchronized void compact() throws CouchbaseLiteException {
        write();
    }

    /**
     * A copy of every document's properties by id, for queries.
     */
    synchronized Map<String, Map<String, Object>> snapshot() {
        Map<String, Map<String, Object>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> e : documents.entrySet()) {
            copy.put(e.getKey(), Document.plainMap(e.getValue()));
        }
        return copy;
    }

    private void write() throws CouchbaseLiteException {
        File tmp = new File(file.getPath() + ".tmp");
        try {
            JSONObject root = new JSONObject();
            for (Map.Entry<String, Map<String, Object>> e : documents.entrySet()) {
                root.put(e.getKey(), toJson(e.getValue()));
            }
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(root.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("Can't replace " + file);
            }
        } catch (IOException | JSONException e) {
            throw new CouchbaseLiteException("Can't write database " + name, e);
        }
    }

    private static Object toJson(Object value) throws JSONException {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                object.put(String.valueOf(e.getKey()), toJson(e.getValue()));
            }
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        return value == null ? JSONObject.NULL : value;
    }

    private static Map<String, Object> fromJson(JSONObject object) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJsonValue(object.get(key)));
        }
        return map;
    }

    private static Object fromJsonValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return fromJson((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJsonValue(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
