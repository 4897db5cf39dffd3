package com.jb.smartkit.smartdatabase.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.jb.smartkit.smartdatabase.annotations.datasmart.Column;
import com.jb.smartkit.smartdatabase.annotations.datasmart.TableName;
import com.jb.smartkit.smartdatabase.database.select.Query;
import com.jb.smartkit.smartdatabase.utils.LibUtils;
import com.jb.smartkit.smartdatabase.utils.SmartUtils;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SmartModel {
    public static <T extends SmartModel> void saveAll(Collection<T> models, SmartDatabase db) {
        if (models == null || models.size() == 0) {
            return;
        }
        SQLiteDatabase database = db.getDatabase();
        Iterator<T> iterator = models.iterator();
        SQLiteStatement statement = null;
        // All inserts share one transaction. An insert that returns -1 is only logged and the rest
        // still commit. An exception skips setTransactionSuccessful, so endTransaction rolls the
        // whole batch back.
        database.beginTransaction();
        Class<?> statementClass = null;
        try {
            while (iterator.hasNext()) {
                T model = iterator.next();
                // One prepared insert is reused while consecutive models share a class. When the
                // class changes, the old statement is closed and a new one is prepared, so a
                // collection of mixed classes still inserts each model into its own table.
                if (statement == null || (statementClass != null && model.getClass() != statementClass)) {
                    if (statement != null)
                        statement.close();
                    statement = SmartUtils.initStatement(SmartDatabase.StatementType.INSERT, database, model.getClass(), null);
                    statementClass = model.getClass();
                }
                boolean res = model.save(statement);
                if (!res) {
                    Log.d("SmartModel", "Insert failed");
                }
            }
            database.setTransactionSuccessful();
        } finally {
            // The statement is closed before the transaction ends, on both the success and the
            // exception path.
            if (statement != null)
                statement.close();
            database.endTransaction();
        }
    }

    public boolean save(SQLiteStatement insertStatement) {
        boolean saved = false;
        if (insertStatement != null) {
            // Clearing the bindings first means a slot this model does not bind stays NULL instead
            // of keeping the previous model's value. This applies to an unsupported field type, a
            // failed read or a caught exception.
            insertStatement.clearBindings();
            // Bind indices start at 1 and advance once per @Column field in getDeclaredFields()
            // order, even when binding throws, so later fields keep their positions. The statement
            // from initStatement must list the same columns in that same order. Fields of
            // superclasses are not visited.
            int count = 1;
            for (Field f : getClass().getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column != null) {
                    try {
                        bindField(insertStatement, f, count);
                    } catch (NullPointerException e) {
                        Log.d("SmartDatabase", "Bind null field");
                    }
                    count++;
                }
            }
            // executeInsert returns -1 when the row was not inserted.
            if (insertStatement.executeInsert() != -1L) {
                saved = true;
            }
        }
        return saved;
    }

    public boolean save(SmartDatabase db) {
        SQLiteDatabase database = db.getDatabase();
        // A new statement is prepared and closed for every call. saveAll reuses one statement for
        // many rows.
        SQLiteStatement statement = SmartUtils.initStatement(SmartDatabase.StatementType.INSERT, database, getClass(), null);
        try {
            return save(statement);
        } finally {
            statement.close();
        }
    }

    /**
     * Binds the value of a field to the SQLiteStatement.
     *
     * @param statement SQLiteStatement the value is bound to
     * @param f         field whose value is bound
     * @param idx       bind index of the field
     * @throws NullPointerException if a primitive-typed field cannot be unboxed.
     */
    private void bindField(SQLiteStatement statement, Field f, int idx)
            throws NullPointerException {
        f.setAccessible(true);
        try {
            int tmp;
            Class<?> declaredType = f.getType();
            // The type checks are independent and each field matches at most one. Other types such
            // as boolean, Boolean or byte bind nothing, leaving NULL.
            if (declaredType == int.class) {
                tmp = f.getInt(this);
                statement.bindLong(idx, tmp);
            }
            if (declaredType == short.class) {
                tmp = f.getShort(this);
                statement.bindLong(idx, tmp);
            }
            if (declaredType == long.class) {
                long tmpL = f.getLong(this);
                statement.bindLong(idx, tmpL);
            }
            if (declaredType == double.class) {
                double tmpD = f.getDouble(this);
                statement.bindDouble(idx, tmpD);
            }
            if (declaredType == float.class) {
                // The float is widened to double before binding, e.g. 0.1f is stored as
                // 0.10000000149011612.
                double tmpD = f.getFloat(this);
                statement.bindDouble(idx, tmpD);
            }

            // Boxed types bind NULL for a null value instead of being unboxed.
            if (declaredType == Integer.class || declaredType == Short.class || declaredType == Long.class) {
                Number number = (Number) f.get(this);
                if (number == null) {
                    statement.bindNull(idx);
                } else {
                    statement.bindLong(idx, number.longValue());
                }
            }

            if (declaredType == Double.class || declaredType == Float.class) {
                Number number = (Number) f.get(this);
                if (number == null) {
                    statement.bindNull(idx);
                } else {
                    statement.bindDouble(idx, number.doubleValue());
                }
            }
            if (declaredType == String.class) {
                String str = (String) f.get(this);
                // Both null and "" are bound as NULL.
                if (TextUtils.isEmpty(str)) {
                    statement.bindNull(idx);
                } else {
                    statement.bindString(idx, str);
                }
            }
            if (declaredType == byte[].class) {
                byte[] dt = (byte[]) f.get(this);
                if (dt == null) {
                    statement.bindNull(idx);
                } else {
                    statement.bindBlob(idx, dt);
                }
            }
            if (declaredType == Byte[].class) {
                Byte[] boxed = (Byte[]) f.get(this);
                if (boxed == null) {
                    statement.bindNull(idx);
                } else {
                    // bindBlob takes a primitive byte[], so the boxed array is copied element by
                    // element.
                    byte[] dt = new byte[boxed.length];
                    for (int i = 0; i < boxed.length; i++)
                        dt[i] = boxed[i];
                    statement.bindBlob(idx, dt);
                }
            }
        } catch (IllegalAccessException e) {
            // On an access failure the slot is left unbound, which is NULL after clearBindings.
            e.printStackTrace();
        }
    }


    /*
     * *************************************
     * ******************SELECTS******************************
     * *************************************
     */

    /**
     * Gets SmartCursor for specific row of the database.
     *
     * @param database database that is queried
     * @param model    model of queried tables
     * @param where    where query QUERY e.q. id=%d or name like='%s'
     * @param args     args set to query
     * @return SmartCursor to query
     */
    public static SmartCursor get(SQLiteDatabase database, Class<? extends SmartModel> model, String where, Object... args) {
        return get(database, model, null, where, args);
    }

    /**
     * Method of acquiring data for specified where query. Returns a {@link SmartCursor}
     * over the selected columns of the model's table.
     *
     * @param database SQLiteDatabase to be queried
     * @param model    model of queried tables
     * @param limit    limit for the query
     * @param where    where query QUERY e.q. id=%d or name like='%s'
     * @param args     args to where query
     * @return SmartCursor to Query
     */

    public static SmartCursor get(SQLiteDatabase database, Class<? extends SmartModel> model, Query.Limit limit, String where, Object... args) {
        Map<Integer, SmartCursor.ColumnInfo> columnInfos = SmartDatabase.getColumns(model);
        Map<String, Integer> nameToIndex = new HashMap<>();
        List<String> sorted = new LinkedList<>();
        // Keys of columnInfos are read as positions 0..size-1, so the SELECT list follows the
        // column index order and a missing position is skipped.
        for (int index = 0; index < columnInfos.size(); index++) {
            SmartCursor.ColumnInfo info = columnInfos.get(index);
            if (info != null) {
                sorted.add(info.name);
                nameToIndex.put(info.name, info.index);
            }
        }
        String columns = TextUtils.join(", ", sorted);
        String finalLimit = null;
        if (limit != null) {
            // An offset of -1 means none was given. Limit(10) gives " LIMIT 10" and Limit(10, 20)
            // gives " LIMIT 10 OFFSET 20".
            if (limit.getOffset() == -1) {
                finalLimit = String.format(" LIMIT %d", limit.getLimit());
            } else {
                finalLimit = String.format(" LIMIT %d OFFSET %d", limit.getLimit(), limit.getOffset());
            }
        }
        // where is a String.format pattern filled with the escaped args. For example, "name='%s'"
        // with it's gives name='it''s'. A literal percent sign in where must be written as %%. The
        // model class needs a @TableName annotation.
        String sql = String.format("SELECT %s FROM %s%s%s;",
                columns,
                model.getAnnotation(TableName.class).value(),
                TextUtils.isEmpty(where) ? "" : " WHERE " + String.format(where, escapeArgs(args)),
                TextUtils.isEmpty(finalLimit) ? "" : finalLimit);
        return new SmartCursor(database.rawQuery(sql, null), columnInfos, nameToIndex);
    }

    /**
     * Doubles single quotes in string arguments so they stay inside quoted SQL literals.
     *
     * @param args args to where query
     * @return args with string values escaped
     */
    private static Object[] escapeArgs(Object[] args) {
        if (args == null) {
            return null;
        }
        Object[] escaped = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // Only String args have their quotes doubled. Numbers and other objects are passed to
            // String.format unchanged.
            escaped[i] = args[i] instanceof String ? ((String) args[i]).replace("'", "''") : args[i];
        }
        return escaped;
    }

    /**
     * Simple get for the first object. For more detail check {@link #get(Class, SmartDatabase, String, Object...)}
     *
     * @param table  table to initialize
     * @param db     database to get data from
     * @param where  query
     * @param args   args to query
     * @param <T>    type of returned object and simultaneously of actual SmartModel
     * @return first object, or null if there is none
     */
    public static <T extends SmartModel> T getFirst(Class<T> table, SmartDatabase db, String where, Object... args) {
        // All matching rows are loaded and the first is returned. getSingle instead limits the
        // query to one row.
        List<T> results = get(table, db, where, args);
        return results.size() > 0 ? results.get(0) : null;
    }

    /**
     * Simple get for single object. If you need more than one result please check {@link #get(Class, SmartDatabase, String, Object...)}
     *
     * @param table  table to initialize
     * @param db     database to get data from
     * @param where  where query
     * @param args   args to query
     * @param <T>    type of returned object and simultaneously of actual SmartModel
     * @return object, or null if there is none
     */
    public static <T extends SmartModel> T getSingle(Class<T> table, SmartDatabase db, String where, Object... args) {
        List<T> results = get(table, db, new Query.Limit(1), where, args);
        return results.size() > 0 ? results.get(0) : null;
    }

    /**
     * Get for query. If the limit is needed please use {@link #get(Class, SmartDatabase, Query.Limit, String, Object...)}
     *
     * @param table  table to initialize
     * @param db     database to get data from
     * @param where  where query
     * @param args   args to query
     * @param <T>    type of returned object and simultaneously of actual SmartModel
     * @return List<T> that could be empty
     */
    public static <T extends SmartModel> List<T> get(Class<T> table, SmartDatabase db, String where, Object... args) {
        return get(table, db, null, where, args);
    }

    /**
     * Get for specified data. Creates an object for every row of the result,
     * see also {@link #get(SQLiteDatabase, Class, Query.Limit, String, Object...)}.
     *
     * @param model again table to initialize
     * @param db    database to get data from
     * @param limit limit for the query
     * @param where where query QUERY e.q. id=%d or name like='%s'
     * @param args  args to query
     * @param <T>   type of returned object and simultaneously of actual SmartModel
     * @return List<T> that could be empty
     */
    public static <T extends SmartModel> List<T> get(Class<T> model, SmartDatabase db, Query.Limit limit, String where, Object... args) {
        SQLiteDatabase database = db.getDatabase();
        List<T> toReturn = new LinkedList<>();
        SmartCursor smartCursor = get(database, model, limit, where, args);
        try {
            if (smartCursor.moveToFirst()) {
                Map<Integer, SmartCursor.ColumnInfo> columnInfos = smartCursor.getColumnInfo();
                while (!smartCursor.isAfterLast()) {
                    // A new instance is created for every row, and every mapped field is set from
                    // the cursor.
                    T obj = LibUtils.createInstanceOf(model);

                    for (SmartCursor.ColumnInfo columnInfo : columnInfos.values()) {
                        try {
                            columnInfo.field.setAccessible(true);
                            columnInfo.field.set(obj, smartCursor.getField(columnInfo));
                        } catch (IllegalAccessException e) {
                            // An access failure leaves that field at its default while the other
                            // fields of the row are still filled.
                            e.printStackTrace();
                        }
                    }

                    smartCursor.moveToNext();
                    toReturn.add(obj);
                }

            }
        } finally {
            // The cursor is closed even if creating or filling an object throws.
            smartCursor.closeCursor();
        }
        return toReturn;
    }

    /**
     * Creates an "alter table" query for adding a single column to an existing table.
     *
     * @param table
     *         Model of the table to alter
     * @param columnName
     *         String to create column statement by
     * @return alter table query
     */

    public static String alterTableAddColumn(Class<? extends SmartModel> table, String columnName) {
        // For example, this gives "ALTER TABLE users ADD COLUMN age INTEGER;" for a plain column.
        return String.format("ALTER TABLE %s ADD COLUMN %s;", table.getAnnotation(TableName.class).value(),
                simpleCreateColumn(table, columnName));
    }

    /**
     * Static function for initializing a column based on annotations. Example:
     * <code>SmartModel.simpleCreateColumn(Users.class, "id")</code> returns <b>id INTEGER PRIMARY KEY AUTOINCREMENT</b>.
     *
     * @param table
     *         Model of the table
     * @param columnName
     *         String to create column statement by
     * @return column definition
     */

    public static String simpleCreateColumn(Class<? extends SmartModel> table, String columnName) {
        Class<?> typeF = null;
        Column column = null;
        for (Field f : table.getDeclaredFields()) {
            column = f.getAnnotation(Column.class);
            // The name is matched case-insensitively, but the definition uses the annotation's own
            // spelling.
            if (column != null && column.value().equalsIgnoreCase(columnName)) {
                typeF = f.getType();
                break;
            }
        }
        if (typeF == null) {
            throw new RuntimeException("This table does not have such column");
        }
        StringBuilder columnBuilder = new StringBuilder();
        String name;
        String type;
        String notNull;
        String unique;
        String primaryKey;
        name = column.value();
        type = SmartUtils.getColumnType(typeF);
        notNull = column.notNull() ? "NOT NULL" : null;
        unique = column.unique() ? "UNIQUE" : null;
        // With autoIncrement this gives "PRIMARY KEY AUTOINCREMENT". The parts are always appended
        // in the order name, type, NOT NULL, primary key, UNIQUE, DEFAULT.
        primaryKey = column.primaryKey() ? "PRIMARY KEY" + (column.autoIncrement() ? " AUTOINCREMENT" : "") : null;
        columnBuilder.append(String.format("%s %s", name, type));
        if (!TextUtils.isEmpty(notNull)) {
            columnBuilder.append(String.format(" %s", notNull));
        }
        if (!TextUtils.isEmpty(primaryKey)) {
            columnBuilder.append(String.format(" %s", primaryKey));
        }
        if (!TextUtils.isEmpty(unique)) {
            columnBuilder.append(String.format(" %s", unique));
        }
        // The default is inserted verbatim, so a text default must carry its own quotes. It is
        // never added to a primary key column.
        if (!TextUtils.isEmpty(column.defaultValue()) && !column.primaryKey()) {
            columnBuilder.append(String.format(" DEFAULT %s", column.defaultValue()));
        }
        return columnBuilder.toString();
    }


}
