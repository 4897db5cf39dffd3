/*
 * Collects one table's part of a SELECT: the model class, an optional alias, column names, a
 * distinct flag, where, group by, order by, having and limit. Each setter stores its argument and
 * returns this, so calls chain. select() hands the Query to a new Select, which reads these
 * protected fields when it compiles.
 */
package com.jb.smartkit.smartdatabase.database.select;

import com.jb.smartkit.smartdatabase.database.SmartModel;

public class Query {

    /**
     * Enums for join
     */
    public enum JoinType {
        CROSS,
        INNER,
        OUTER,
        NATURAL
    }

    /**
     * The model class whose TableName annotation gives the table name; Select also uses that name
     * as the column prefix when no alias is set.
     */
    protected Class<? extends SmartModel> from;
    protected String as;
    protected String[] columns;
    protected boolean distinct = false;
    protected String where;
    protected String[] groupBy;
    protected String[] orderBy;
    protected String having;
    protected Limit limit;

    public Query(Class<? extends SmartModel> from, String... columns) {
        this.from = from;
        this.columns = columns;
    }

    public Query(String as, Class<? extends SmartModel> from, String... columns) {
        this.from = from;
        this.columns = columns;
        this.as = as;
    }


    public Query distinct() {
        this.distinct = true;
        return this;
    }

    public Query all() {
        this.distinct = false;
        return this;
    }

    /**
     * Replaces any earlier group-by expressions instead of adding to them; orderBy works the same
     * way.
     */
    public Query groupBy(String... exp) {
        this.groupBy = exp;
        return this;
    }

    public Query orderBy(String... exp) {
        this.orderBy = exp;
        return this;
    }

    public Query limit(int limit) {
        this.limit = new Limit(limit);
        return this;
    }

    public Query limit(int limit, int offset) {
        this.limit = new Limit(limit, offset);
        return this;
    }

    public Query having(String exp) {
        this.having = exp;
        return this;
    }

    public Query where(String exp) {
        this.where = exp;
        return this;
    }

    public Select select() {
        Select s = new Select();
        s.rawQuery = this;
        return s;
    }

    /**
     * -1 means unset; Select.compile and SmartModel.get leave out OFFSET when the offset is -1, so
     * new Limit(10) yields LIMIT 10.
     */
    public static class Limit {
        private int limit = -1;
        private int offset = -1;

        public Limit(int limit) {
            this.limit = limit;
        }

        public Limit(int limit, int offset) {
            this.limit = limit;
            this.offset = offset;
        }

        public int getLimit() {
            return limit;
        }

        public int getOffset() {
            return offset;
        }
    }
}
