// Stand-in for Couchbase Lite (com.couchbase.lite), written from the callers in
// helpers/DbHelper.java.
package com.couchbase.lite;

/**
 * The database a query reads.
 */
public class DataSource {
    final Database database;

    private DataSource(Database database) {
        this.database = database;
    }

    public static DataSource database(Database database) {
        return new DataSource(database);
    }
}
