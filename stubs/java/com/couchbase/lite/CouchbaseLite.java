// Stand-in for Couchbase Lite (com.couchbase.lite), written from the callers in
// helpers/DbHelper.java and application/AppInstance.java.
package com.couchbase.lite;

import android.content.Context;

/**
 * Library entry point: remembers the application context, whose files directory holds the
 * databases.
 */
public final class CouchbaseLite {
    private static Context context;

    private CouchbaseLite() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    static Context getContext() {
        return context;
    }
}
