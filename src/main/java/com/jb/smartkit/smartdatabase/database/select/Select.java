/*
 * Turns a root Query plus any joined Queries into SQL SELECT text and runs it on an
 * SQLiteDatabase. The join methods record Join entries. compile() merges every Query's parts
 * through prepare() and stores the text in lastCompiled. execute() fills a %s slot left after the
 * where part, then calls rawQuery. execute() throws unless compile() has run, and later executes
 * reuse the stored text and wasWhere until the next compile.
 */
package com.jb.smartkit.smartdatabase.database.select;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jb.smartkit.smartdatabase.annotations.datasmart.TableName;

import java.util.LinkedList;
import java.util.List;

public class Select {
    protected Query rawQuery;
    /**
     * Set by compile when the compiled text has a WHERE clause; execute then joins its extra
     * condition with AND instead of starting a new WHERE.
     */
    private boolean wasWhere = false;
    private List<Join> joinList = new LinkedList<>();
    /**
     * Compiled text with percent signs doubled and one %s slot, so it must pass through
     * String.format before it is run.
     */
    private String lastCompiled;


    public Select join(Query.JoinType joinType, Query joinLeft, String leftOn, Query joinRight, String rightOn) {
        // Only INNER and OUTER carry an ON condition here; natural and cross joins go through
        // naturalJoin and crossJoin.
        if (joinType != Query.JoinType.INNER && joinType != Query.JoinType.OUTER) {
            throw new RuntimeException("Join with parameters can be only used with inner or outer join");
        }
        Join j = new Join();
        j.joinType = joinType;
        // Each ON operand is qualified by the query's alias, or by its table name when no alias is
        // set; for example, leftOn id on table t gives t.id.
        j.leftOn = (TextUtils.isEmpty(joinLeft.as) ? joinLeft.from.getAnnotation(TableName.class).value() : joinLeft.as) + "." + leftOn;
        j.rightOn = (TextUtils.isEmpty(joinRight.as) ? joinRight.from.getAnnotation(TableName.class).value() : joinRight.as) + "." + rightOn;
        j.join = joinRight;
        joinList.add(j);
        return this;
    }

    public Select join(Query joinLeft, String leftOn, Query joinRight, String rightOn) {
        // joinType stays null, which compile renders as a plain JOIN ... ON.
        Join j = new Join();
        j.leftOn = (TextUtils.isEmpty(joinLeft.as) ? joinLeft.from.getAnnotation(TableName.class).value() : joinLeft.as) + "." + leftOn;
        j.rightOn = (TextUtils.isEmpty(joinRight.as) ? joinRight.from.getAnnotation(TableName.class).value() : joinRight.as) + "." + rightOn;
        j.join = joinRight;
        joinList.add(j);
        return this;
    }

    public Select naturalJoin(Query join) {
        Join j = new Join();
        j.joinType = Query.JoinType.NATURAL;
        j.join = join;
        joinList.add(j);
        return this;
    }

    public Select crossJoin(Query join) {
        Join j = new Join();
        j.joinType = Query.JoinType.CROSS;
        j.join = join;
        joinList.add(j);
        return this;
    }

    /**
     * Compiles query without additional where clause.
     *
     * @return this Select
     */
    public Select compile() {
        return compile(null);
    }

    /**
     * Compiles single select statement
     *
     * @param where where query for the select member
     * @return Select
     */

    public Select compile(String where) {
        List<String> joinBuilder = new LinkedList<>();

        List<String> columns = new LinkedList<>();
        List<String> groupBy = new LinkedList<>();
        List<String> orderBy = new LinkedList<>();
        List<String> having = new LinkedList<>();

        List<String> whereL = new LinkedList<>();
        // The root query is prepared first, so its columns and conditions come before those of the
        // joined queries.
        prepare(columns, groupBy, orderBy, having, whereL, rawQuery);

        for (Join j : joinList) {
            if (j.joinType == null) {
                joinBuilder.add(String.format("JOIN %s%s ON %s=%s",
                        j.join.from.getAnnotation(TableName.class).value(),
                        TextUtils.isEmpty(j.join.as) ? "" : " AS " + j.join.as,
                        j.leftOn,
                        j.rightOn));
            } else if (j.joinType != Query.JoinType.NATURAL && j.joinType != Query.JoinType.CROSS) {
                // OUTER becomes LEFT OUTER JOIN and INNER becomes INNER JOIN, each followed by the
                // joined table, an optional alias and the ON condition.
                joinBuilder.add(String.format((j.joinType == Query.JoinType.OUTER ? "LEFT " : "") + j.joinType + " JOIN %s%s ON %s=%s",
                        j.join.from.getAnnotation(TableName.class).value(),
                        TextUtils.isEmpty(j.join.as) ? "" : " AS " + j.join.as,
                        j.leftOn,
                        j.rightOn));
            } else {
                // NATURAL and CROSS joins take no ON condition.
                joinBuilder.add(String.format(j.joinType + " JOIN %s%s",
                        j.join.from.getAnnotation(TableName.class).value(),
                        TextUtils.isEmpty(j.join.as) ? "" : " AS " + j.join.as));
            }
            // Each joined query adds its own prefixed columns and its where, group by, having and
            // order by parts to the shared lists.
            prepare(columns, groupBy, orderBy, having, whereL, j.join);
        }

        String finalJoin = TextUtils.join(" ", joinBuilder);
        // Percent signs are doubled, because execute() formats the compiled text
        String finalWhere;
        if (whereL.size() > 0) {
            // The per-query where parts are parenthesized and joined with AND, then the where
            // argument is appended as AND (...). For example, (a=1) and (b=2) with the argument
            // c=3 give (a=1) AND (b=2) AND (c=3). When no query has a where, the argument is used
            // alone.
            finalWhere = (TextUtils.join(" AND ", whereL) + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")")).replace("%", "%%");
        } else {
            finalWhere = TextUtils.isEmpty(where) ? "" : where.replace("%", "%%");
        }
        String finalGroupBy = TextUtils.join(", ", groupBy).replace("%", "%%");
        String finalHaving = TextUtils.join(" AND ", having).replace("%", "%%");
        String finalOrderBy = TextUtils.join(", ", orderBy).replace("%", "%%");
        String finalLimit = null;
        // A limit is read only from the root query, not from joined queries.
        if (rawQuery.limit != null) {
            if (rawQuery.limit.getOffset() == -1) {
                finalLimit = String.format("LIMIT %d", rawQuery.limit.getLimit());
            } else {
                finalLimit = String.format("LIMIT %d OFFSET %d", rawQuery.limit.getLimit(), rawQuery.limit.getOffset());
            }
        }
        // The "%s" after the where part is filled in by execute() with an optional extra where
        // clause; without any column names every column is selected
        String select = String.format("SELECT%s %s FROM %s%s%s%s%s%s%s",
                rawQuery.distinct ? " DISTINCT" : "",
                columns.isEmpty() ? "*" : TextUtils.join(", ", columns).replace("%", "%%"),
                rawQuery.from.getAnnotation(TableName.class).value() + (TextUtils.isEmpty(rawQuery.as) ? "" : " AS " + rawQuery.as),
                TextUtils.isEmpty(finalJoin) ? "" : " " + finalJoin,
                TextUtils.isEmpty(finalWhere) ? "%s" : " WHERE " + finalWhere + "%s",
                TextUtils.isEmpty(finalGroupBy) ? "" : " GROUP BY " + finalGroupBy,
                TextUtils.isEmpty(finalHaving) ? "" : " HAVING " + finalHaving,
                TextUtils.isEmpty(finalOrderBy) ? "" : " ORDER BY " + finalOrderBy,
                TextUtils.isEmpty(finalLimit) ? "" : " " + finalLimit
        );

        this.wasWhere = !TextUtils.isEmpty(finalWhere);
        this.lastCompiled = select;
        return this;
    }

    /**
     * Executes query
     *
     * @param database database on which query will execute
     * @return cursor with the result
     */
    public Cursor execute(SQLiteDatabase database) {
        if (TextUtils.isEmpty(lastCompiled)) {
            throw new RuntimeException("Select was not compiled");
        }
        // Fills the slot with an empty string, which also turns each doubled percent sign back
        // into one.
        String execute = String.format(lastCompiled + ";", "");
        return database.rawQuery(execute, null);
    }

    /**
     * Executes query
     *
     * @param database database on which query will execute
     * @param where    additional variable for additional where query after compile
     * @return cursor with the result
     */
    public Cursor execute(SQLiteDatabase database, String where) {
        if (TextUtils.isEmpty(lastCompiled)) {
            throw new RuntimeException("Select was not compiled");
        }
        // The extra where is ANDed in parentheses when the compiled text already had a WHERE.
        // Otherwise it is added as a new WHERE if it is non-empty, and nothing is added if it is
        // empty.
        String execute = String.format(lastCompiled + ";",
                wasWhere ? " AND (" + where + ")" : !TextUtils.isEmpty(where) ? " WHERE " + where : "");
        return database.rawQuery(execute, null);
    }


    private static void prepare(List<String> columns, List<String> groupBy, List<String> orderBy, List<String> having, List<String> whereL, Query query) {
        String pre = (TextUtils.isEmpty(query.as) ? query.from.getAnnotation(TableName.class).value() : query.as) + ".";
        if (query.columns != null && query.columns.length != 0) {
            // Every column name gets the prefix. With no alias, table t and columns id and name,
            // this adds the single entry t.id, t.name; group by and order by are prefixed the same
            // way.
            columns.add(pre + TextUtils.join(", " + pre, query.columns));
        }
        if (query.groupBy != null && query.groupBy.length != 0) {
            groupBy.add(pre + TextUtils.join(", " + pre, query.groupBy));
        }
        if (query.orderBy != null && query.orderBy.length != 0) {
            orderBy.add(pre + TextUtils.join(", " + pre, query.orderBy));
        }
        if (!TextUtils.isEmpty(query.having)) {
            // Having and where expressions are wrapped in parentheses but left as written, without
            // the table prefix.
            having.add("(" + query.having + ")");
        }
        if (!TextUtils.isEmpty(query.where)) {
            whereL.add("(" + query.where + ")");
        }
    }

    /**
     * One recorded join: its type (null for a plain JOIN), the qualified ON operands, and the
     * joined query whose table and alias are used.
     */
    protected static class Join {
        protected Query.JoinType joinType;
        protected String leftOn;
        protected String rightOn;
        protected Query join;
    }
}
