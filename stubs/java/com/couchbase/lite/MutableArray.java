// Stand-in for Couchbase Lite (com.couchbase.lite), written from the callers in
// helpers/DbHelper.java.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;

/**
 * An array value to be set on a document.
 */
public class MutableArray {
    final List<Object> list;

    public MutableArray(List<Object> data) {
        this.list = new ArrayList<>(data);
    }
}
