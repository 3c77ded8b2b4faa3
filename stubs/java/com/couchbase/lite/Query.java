// Stand-in for Couchbase Lite (com.couchbase.lite), written from the callers in
// helpers/DbHelper.java.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A query over the stored documents: select, from, where and order by, answered by scanning the
 * database.
 */
public class Query {
    private final SelectResult[] select;
    private DataSource from;
    private Expression where;
    private Ordering[] orderings = new Ordering[0];

    Query(SelectResult[] select) {
        this.select = select;
    }

    /**
     * In Couchbase Lite each builder step returns its own object (From, Where, OrderBy); this stub
     * changes and returns the same Query.
     */
    public Query from(DataSource dataSource) {
        this.from = dataSource;
        return this;
    }

    public Query where(Expression expression) {
        this.where = expression;
        return this;
    }

    public Query orderBy(Ordering... orderings) {
        this.orderings = orderings;
        return this;
    }

    /**
     * The matching documents, sorted, one Result each.
     */
    public List<Result> execute() throws CouchbaseLiteException {
        // Couchbase Lite's execute() returns a ResultSet; this stub returns a List and answers by
        // scanning every stored document, so indexes made with createIndex play no part.
        Database database = from.database;
        List<Map.Entry<String, Map<String, Object>>> rows = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> doc : database.snapshot().entrySet()) {
            if (where == null || Boolean.TRUE.equals(where.evaluate(doc.getKey(), doc.getValue()))) {
                rows.add(doc);
            }
        }
        Collections.sort(rows, (a, b) -> {
            for (Ordering ordering : orderings) {
                int c = Expression.compare(ordering.expression.evaluate(a.getKey(), a.getValue()),
                        ordering.expression.evaluate(b.getKey(), b.getValue()));
                if (c != 0) {
                    return ordering.ascending ? c : -c;
                }
            }
            return 0;
        });
        List<Result> results = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> row : rows) {
            Map<String, Object> columns = new LinkedHashMap<>();
            for (int i = 0; i < select.length; i++) {
                Expression expression = select[i].expression;
                if (expression == null) {
                    columns.put(database.getName(), Document.plainMap(row.getValue()));
                } else {
                    Object value = expression.evaluate(row.getKey(), row.getValue());
                    String name = expression.columnName() != null ? expression.columnName() : "$" + (i + 1);
                    if (value != Expression.MISSING) {
                        columns.put(name, Document.plain(value));
                    }
                }
            }
            results.add(new Result(columns));
        }
        return results;
    }
}
