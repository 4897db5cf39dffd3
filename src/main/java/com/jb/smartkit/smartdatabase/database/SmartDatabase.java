package com.jb.smartkit.smartdatabase.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.text.TextUtils;

import com.jb.smartkit.smartdatabase.annotations.datasmart.Column;
import com.jb.smartkit.smartdatabase.annotations.datasmart.SmartVersion;
import com.jb.smartkit.smartdatabase.annotations.datasmart.TableName;
import com.jb.smartkit.smartdatabase.utils.LibUtils;
import com.jb.smartkit.smartdatabase.utils.SmartUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Base class for database operations. It is used to initialize database
 */
public final class SmartDatabase {
    private static HashMap<String, SmartDatabase> databaseHashMap = new HashMap<>();
    private List<Class<? extends SmartModel>> modelList = new LinkedList<>();
    private String name;
    private Class<?> updater;
    private int version;
    private Helper dbHelper;
    private Context context;
    private SQLiteDatabase database;

    /**
     * A static map keyed by model class, shared by every database instance. Registering the same
     * model under another database overwrites its entry.
     */
    private static Map<Class<? extends SmartModel>, Map<Integer, SmartCursor.ColumnInfo>> tableColumnsIndexes = new HashMap<>();

    /**
     * There are overloads with {@code updater} and without. Use the no-{@code updater}
     * overload only when database version is constant
     *
     * @param context
     * @param name
     * @param version
     * @param models
     */

    public static SmartDatabase initDatabase(Context context, String name, int version, Class<? extends SmartModel>... models) {
        return initDatabase(context, name, version, null, models);
    }

    public static SmartDatabase initDatabase(Context context, String name, Class<?> updater, int version, Class<? extends SmartModel>... models) {
        return initDatabase(context, name, updater, version, null, models);
    }

    /**
     * A second call with a name already in the map returns the cached instance and ignores all
     * other arguments. The database is opened first, which runs onCreate if needed, and closed
     * before the asset file is copied over it; the next getDatabase opens the copy.
     */
    public static SmartDatabase initDatabase(Context context, String name, int version, String pathToAsset, Class<? extends SmartModel>... models) {
        SmartDatabase db = databaseHashMap.get(name);
        if (db == null) {
            db = new SmartDatabase(context, name, null, version, models);
            db.getDatabase();
            if (!TextUtils.isEmpty(pathToAsset)) {
                db.getDatabase().close();
                copyDataBase(context, pathToAsset, name);
            }
            databaseHashMap.put(name, db);
        }
        return db;
    }

    public static SmartDatabase initDatabase(Context context, String name, Class<?> updater, int version, String pathToAsset, Class<? extends SmartModel>... models) {
        SmartDatabase db = databaseHashMap.get(name);
        if (db == null) {
            db = new SmartDatabase(context, name, updater, version, models);
            db.getDatabase();
            if (!TextUtils.isEmpty(pathToAsset)) {
                db.getDatabase().close();
                copyDataBase(context, pathToAsset, name);
            }
            databaseHashMap.put(name, db);
        }
        return db;
    }

    /**
     * Reopens through the helper whenever the cached handle is null or closed, for example after
     * close().
     */
    public SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    /**
     * Count all rows in table
     *
     * @param table      Name of SQLite table
     * @param where      Part of WHERE statement without a 'WHERE' keyword.<br>
     *                   Example: data >= ? (AND, OR, etc) ...
     * @param whereArgs  This string array vector will be used by the statement.<br>
     * @param database   {@link SmartDatabase} object with database
     * @return int
     */
    public static int count(String table, String where, String[] whereArgs, SmartDatabase database) {
        // table and where are concatenated into the SQL as-is. Only whereArgs are bound as
        // parameters.
        return TextUtils.isEmpty(where) ?
                rawCount("SELECT COUNT(*) FROM " + table, null, false, database) :
                rawCount("SELECT COUNT(*) FROM " + table + " WHERE " + where, whereArgs, false, database);
    }

    /**
     * Get exists information from table
     *
     * @param table      Name of SQLite table
     * @param where      Part of WHERE statement without a 'WHERE' keyword.<br>
     *                   Example: data >= ? (AND, OR, etc) ...
     * @param whereArgs  This string array vector will be used by the statement.<br>
     * @param database   {@link SmartDatabase} object with database
     * @return boolean
     */
    public static boolean exists(String table, String where, String[] whereArgs, SmartDatabase database) {
        // LIMIT 1 together with test=true means at most one row is fetched, and the result is 0 or
        // 1.
        return TextUtils.isEmpty(where) ?
                rawCount("SELECT * FROM " + table + " LIMIT 1", null, true, database) > 0 :
                rawCount("SELECT * FROM " + table + " WHERE " + where + " LIMIT 1", whereArgs, true, database) > 0;
    }


    /**
     * With test set, any row counts as 1. Otherwise the first column of the first row is read as
     * the count. An empty query returns 0 without touching the database.
     */
    private static int rawCount(String raw_query, String[] selectionArgs, boolean test, SmartDatabase database) {
        int count = 0;
        if (!TextUtils.isEmpty(raw_query)) {
            Cursor cursor = database.getDatabase().rawQuery(raw_query, selectionArgs);
            if (cursor.moveToFirst()) {
                count = test ? 1 : cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Close database and unhook from SmartDatabase
     *
     * @param database             Shared master database
     */
    public static void close(SmartDatabase database) {
        // Closes the handle and drops the instance from the cache, so the next initDatabase with
        // this name builds a fresh instance.
        database.getDatabase().close();
        databaseHashMap.remove(database.getName());
    }

    /**
     * Make copy of shared master database
     *
     * @param name     master database name
     */
    public static void dump(String name) {
        // Copies the named database file to dump_database.db on external storage. Nothing happens
        // when the name is not cached or the storage cannot be written, and every exception is
        // swallowed silently.
        SmartDatabase smartDatabase = databaseHashMap.get(name);
        if (smartDatabase != null) {
            try {
                File sd = Environment.getExternalStorageDirectory();
                File data = Environment.getDataDirectory();
                String packageName = smartDatabase.context.getApplicationContext().getPackageName();
                if (sd.canWrite()) {
                    String currentDBPath = "//data//" + packageName + "//databases//" + smartDatabase.getName();
                    String backupDBPath = "dump_database.db";
                    File currentDB = new File(data, currentDBPath);
                    File backupDB = new File(sd, backupDBPath);

                    if (currentDB.exists()) {
                        FileChannel src = new FileInputStream(currentDB).getChannel();
                        FileChannel dst = new FileOutputStream(backupDB).getChannel();
                        dst.transferFrom(src, 0, src.size());
                        src.close();
                        dst.close();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Drop whole database
     *
     * @param context Context
     * @param db_name {@link String} with name of database
     */
    public static void dropDatabase(Context context, String db_name) {
        // Only deletes the file; any cached SmartDatabase under this name stays in the map.
        context.deleteDatabase(db_name);
    }

    /**
     * Delete data from table
     *
     * @param table     Table from which you want to remove data
     * @param where     Part of WHERE statement without a 'WHERE' keyword
     * @param data_base Database from which you want to remove data
     */
    public static void delete(Class<? extends SmartModel> table, String where, SmartDatabase data_base) {
        // The statement comes from SmartUtils for this model, with the where condition written
        // into it.
        SQLiteDatabase database = data_base.getDatabase();
        SQLiteStatement statement = SmartUtils.initStatement(StatementType.DELETE, database, table, where);
        statement.execute();
    }

    /**
     * Read content from existed SQLite database and copy it into device
     *
     * @param context     Current context
     * @param db_in_asset SQLite database existed in assets dir
     * @param db_in_device SQLite database name in device
     */
    public static void copyDataBase(Context context, String db_in_asset, String db_in_device) {
        // Overwrites the database file under the app's databases directory with the asset, 1 KB at
        // a time. An IOException is only printed, and the streams may then be left open.
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        String packageName = cw.getPackageName();

        File data = Environment.getDataDirectory();
        String currentDBPath = "//data//" + packageName + "//databases//" + db_in_device;
        OutputStream myOutput;
        InputStream myInput;
        byte[] buffer = new byte[1024];
        int length;
        File currentDB = new File(data, currentDBPath);
        try {
            myInput = context.getAssets().open(db_in_asset);
            myOutput = new FileOutputStream(currentDB);
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.close();
            myOutput.flush();
            myInput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Add list of primitive columns to map
     *
     * @param table   Current table
     * @param columns Columns, which exist in table
     */
    public static void putTableColumns(Class<? extends SmartModel> table, Map<Integer, SmartCursor.ColumnInfo> columns) {
        tableColumnsIndexes.put(table, columns);
    }

    /**
     * Get columns for current table
     *
     * @param table
     * @return {@link Map} with columns
     */
    public static Map<Integer, SmartCursor.ColumnInfo> getColumns(Class<? extends SmartModel> table) {
        Map<Integer, SmartCursor.ColumnInfo> map = tableColumnsIndexes.get(table);
        if (map == null) {
            throw new RuntimeException("There are no such table or this table is not initialized");
        }
        return map;
    }

    /**
     * Registers the models before creating the Helper so that onCreate, which runs once the
     * database is first opened, sees the full model list.
     */
    private SmartDatabase(Context context, String name, Class<?> updater, int version, Class<? extends SmartModel>... models) {
        this.name = name;
        this.updater = updater;
        this.version = version;
        this.context = context;

        registerModel(models);

        dbHelper = new Helper(context, this);
    }

    private void registerModel(Class<? extends SmartModel>... models) {
        if (models != null) {
            for (Class<? extends SmartModel> classModel : models) {
                if (!modelList.contains(classModel)) {
                    modelList.add(classModel);
                    // Collect annotated columns of the model
                    int colNum = 0;
                    Map<Integer, SmartCursor.ColumnInfo> columnInfos = new HashMap<>();
                    for (Field field : classModel.getDeclaredFields()) {
                        Column annotation = field.getAnnotation(Column.class);
                        if (annotation != null) {
                            String colName = annotation.value();
                            columnInfos.put(colNum, new SmartCursor.ColumnInfo(colNum, colName, field, annotation.autoIncrement()));
                            colNum++;
                        }
                    }
                    putTableColumns(classModel, columnInfos);
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    private Class<?> getUpdater() {
        return updater;
    }

    public int getVersion() {
        return version;
    }

    public List<Class<? extends SmartModel>> getModelList() {
        return modelList;
    }

    /**
     * One CREATE TABLE IF NOT EXISTS statement per registered model, in registration order.
     */
    private List<String> prepareCreate() {
        /**
         * Create tables if not exists
         */
        List<String> statements = new LinkedList<>();
        for (Class<? extends SmartModel> model : getModelList()) {
            statements.add(prepareTable(model));
        }
        return statements;
    }

    /**
     * Prepare SQL statement to creating table
     *
     * @param model
     * @return
     */
    private String prepareTable(Class<? extends SmartModel> model) {
        TableName tableName = model.getAnnotation(TableName.class);

        StringBuilder primaryKeyStringBuilder = new StringBuilder();
        StringBuilder columnStringBuilder = new StringBuilder();

        primaryKeyStringBuilder.append(",PRIMARY KEY(");
        int primaryKeysCount = countPrimaryKeys(model);
        int colCount = 0;
        int primaryKeys = 0;
        for (Field field : model.getDeclaredFields()) {
            Column col = field.getAnnotation(Column.class);
            if (col != null) {
                String columnName = col.value();

                String columnType = SmartUtils.getColumnType(field.getType());
                String columnNotNull = col.notNull() ? "NOT NULL" : "";

                String columnUnique = col.unique() ? "UNIQUE" : "";

                if (primaryKeysCount <= 1) {
                    String primaryKey = col.primaryKey() ? "PRIMARY KEY" + (col.autoIncrement() ? " AUTOINCREMENT" : "") : "";
                    if (colCount != 0)
                        columnStringBuilder.append(",");
                    columnStringBuilder.append(String.format("%s %s", columnName, columnType));
                    if (!TextUtils.isEmpty(columnNotNull))
                        columnStringBuilder.append(String.format(" %s", columnNotNull));
                    if (!TextUtils.isEmpty(primaryKey))
                        columnStringBuilder.append(String.format(" %s", primaryKey));
                    if (!TextUtils.isEmpty(columnUnique))
                        columnStringBuilder.append(String.format(" %s", columnUnique));
                    // DEFAULT is never written for a primary key column.
                    if (!TextUtils.isEmpty(col.defaultValue()) && !col.primaryKey()) {
                        columnStringBuilder.append(String.format(" DEFAULT %s", col.defaultValue()));
                    }
                } else {
                    if (colCount != 0)
                        columnStringBuilder.append(",");
                    columnStringBuilder.append(String.format("%s %s", columnName, columnType));
                    if (!TextUtils.isEmpty(columnNotNull))
                        columnStringBuilder.append(String.format(" %s", columnNotNull));
                    if (!TextUtils.isEmpty(columnUnique))
                        columnStringBuilder.append(String.format(" %s", columnUnique));
                    if (!TextUtils.isEmpty(col.defaultValue()) && !col.primaryKey()) {
                        columnStringBuilder.append(String.format(" DEFAULT %s", col.defaultValue()));
                    }
                    if (col.primaryKey()) {
                        primaryKeyStringBuilder.append((primaryKeys == 0 ? "" : ",") + columnName);
                        primaryKeys++;
                    }
                }
                colCount++;
            }
        }
        primaryKeyStringBuilder.append(")");

        // The trailing key clause is added only when the composite branch collected at least one
        // key. In the single-key case primaryKeys stays 0.
        return String.format("CREATE TABLE IF NOT EXISTS %s(%s%s);", tableName.value(), columnStringBuilder.toString(),
                primaryKeys > 0 ? primaryKeyStringBuilder.toString() : "");
    }

    /**
     * Returns the number of primary key columns. Throws if more than one column is marked
     * autoIncrement.
     */
    private int countPrimaryKeys(Class<? extends SmartModel> model) {
        int pk = 0;
        int ai = 0;
        for (Field field : model.getDeclaredFields()) {
            Column col = field.getAnnotation(Column.class);
            if (col != null) {
                pk += col.primaryKey() ? 1 : 0;
                ai += col.autoIncrement() ? 1 : 0;
                if (ai > 1)
                    throw new RuntimeException("Table can only have 0 or 1 Autoincrement column (which is primary key)");
            }
        }
        return pk;
    }

    private List<String> prepareUpdateSQL(Class<?> updater, int oldVersion, int newVersion) {
        return prepareVersionControlSQL(updater, true, oldVersion, newVersion);
    }

    private List<String> prepareDowngradeSQL(Class<?> updater, int oldVersion, int newVersion) {
        return prepareVersionControlSQL(updater, false, oldVersion, newVersion);
    }

    /**
     * Collects the updater methods that SmartUtils.checkVersion accepts for this direction and
     * version range. They run ascending for an upgrade and in reverse for a downgrade. Each
     * method's SQL is one entry, run by an execSQL of its own.
     */
    private List<String> prepareVersionControlSQL(Class<?> updater, boolean upgrade, int oldVersion, int newVersion) {
        LinkedList<SmartUtils.SortMethod> sortMethods = new LinkedList<>();
        List<String> upgradesSQL = new LinkedList<>();
        // A single instance, created through the updater's no-argument constructor, is shared by
        // every versioned method.
        Object updaterInstance = LibUtils.createInstanceOf(updater);
        for (Method method : updater.getDeclaredMethods()) {
            SmartVersion annotation = method.getAnnotation(SmartVersion.class);
            if (SmartUtils.checkVersion(annotation, upgrade, oldVersion, newVersion)) {
                SmartUtils.checkMethod(method);
                sortMethods.add(new SmartUtils.SortMethod(annotation.value(), method));
            }
        }
        if (upgrade)
            Collections.sort(sortMethods, SmartUtils.SortMethod.comparator);
        else
            Collections.sort(sortMethods, SmartUtils.SortMethod.comparatorReverse);
        for (SmartUtils.SortMethod sortMethod : sortMethods) {
            upgradesSQL.add(sortMethod.fetchSQLCommand(updaterInstance));
        }
        return upgradesSQL;
    }

    public enum StatementType {INSERT, DELETE}

    private static class Helper extends SQLiteOpenHelper {
        private SmartDatabase smartDatabase;

        public Helper(Context context, SmartDatabase smartDatabase) {
            super(context, smartDatabase.getName(), null, smartDatabase.getVersion());
            this.smartDatabase = smartDatabase;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            List<String> statements = smartDatabase.prepareCreate();
            for (String statement : statements)
                db.execSQL(statement);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (smartDatabase.getUpdater() != null) {
                for (String upgradeQuery : smartDatabase.prepareUpdateSQL(smartDatabase.getUpdater(), oldVersion, newVersion))
                    db.execSQL(upgradeQuery);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (smartDatabase.getUpdater() != null) {
                for (String downgradeQuery : smartDatabase.prepareDowngradeSQL(smartDatabase.getUpdater(), oldVersion, newVersion))
                    db.execSQL(downgradeQuery);
            }
        }
    }
}
