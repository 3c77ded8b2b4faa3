// Stand-in for Couchbase Lite (com.couchbase.lite), written from the callers in
// helpers/DbHelper.java.
package com.couchbase.lite;

import java.util.Map;

/**
 * Expressions over a document's metadata.
 */
public final class Meta {
    /** The document id; selected under the column name "id". */
    public static final Expression id = new Expression() {
        @Override
        Object evaluate(String docId, Map<String, Object> properties) {
            return docId;
        }

        @Override
        String columnName() {
            return "id";
        }
    };

    private Meta() {
    }
}
