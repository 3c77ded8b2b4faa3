// Stand-in for Couchbase Lite (com.couchbase.lite), written from the callers in
// helpers/DbHelper.java.
package com.couchbase.lite;

/**
 * A sort key of a query, ascending unless descending() is called.
 */
public class Ordering {
    final Expression expression;
    boolean ascending = true;

    private Ordering(Expression expression) {
        this.expression = expression;
    }

    public static Ordering expression(Expression expression) {
        return new Ordering(expression);
    }

    public static Ordering property(String property) {
        return new Ordering(Expression.property(property));
    }

    public Ordering descending() {
        ascending = false;
        return this;
    }
}
