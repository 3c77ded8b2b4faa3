// Stand-in for Couchbase Lite (com.couchbase.lite), written from the callers in
// helpers/DbHelper.java.
package com.couchbase.lite;

import java.util.Map;

/**
 * A query expression, evaluated against one stored document.
 */
public abstract class Expression {
    /** The value of a property the document does not have. */
    static final Object MISSING = new Object();

    /**
     * The expression's value for the document with this id and these properties.
     */
    abstract Object evaluate(String id, Map<String, Object> properties);

    /**
     * The column name this expression gets when selected, or null.
     */
    String columnName() {
        return null;
    }

    public static Expression property(final String name) {
        return new Expression() {
            @Override
            Object evaluate(String id, Map<String, Object> properties) {
                return properties.containsKey(name) ? properties.get(name) : MISSING;
            }

            @Override
            String columnName() {
                return name;
            }
        };
    }

    public static Expression string(String value) {
        return constant(value);
    }

    public static Expression booleanValue(boolean value) {
        return constant(value);
    }

    public static Expression intValue(int value) {
        return constant(value);
    }

    private static Expression constant(final Object value) {
        return new Expression() {
            @Override
            Object evaluate(String id, Map<String, Object> properties) {
                return value;
            }
        };
    }

    /**
     * True when both sides have the same value; numbers compare by value whatever their Java
     * type. A missing or null side is never equal.
     */
    public Expression equalTo(final Expression other) {
        final Expression self = this;
        return new Expression() {
            @Override
            Object evaluate(String id, Map<String, Object> properties) {
                Object left = self.evaluate(id, properties);
                Object right = other.evaluate(id, properties);
                if (left == MISSING || right == MISSING || left == null || right == null) {
                    return false;
                }
                if (left instanceof Number && right instanceof Number) {
                    return compare(left, right) == 0;
                }
                return left.equals(right);
            }
        };
    }

    public Expression and(final Expression other) {
        final Expression self = this;
        return new Expression() {
            @Override
            Object evaluate(String id, Map<String, Object> properties) {
                return Boolean.TRUE.equals(self.evaluate(id, properties))
                        && Boolean.TRUE.equals(other.evaluate(id, properties));
            }
        };
    }

    /**
     * Collation order: missing, null, booleans, numbers, strings, arrays, dictionaries.
     */
    static int compare(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            Number x = (Number) a;
            Number y = (Number) b;
            if (isIntegral(x) && isIntegral(y)) {
                return Long.compare(x.longValue(), y.longValue());
            }
            return Double.compare(x.doubleValue(), y.doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    private static int rank(Object v) {
        if (v == MISSING) return 0;
        if (v == null) return 1;
        if (v instanceof Boolean) return 2;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        if (v instanceof Iterable) return 5;
        return 6;
    }
}
