/*
 * Helpers for an annotation-driven SQLite layer. They compile DELETE or INSERT OR REPLACE
 * statements from a model's TableName and Column annotations and map Java field types to SQLite
 * type names. They also decide whether a SmartVersion-marked migration method applies to a version
 * change, check such methods, and sort and invoke them by version through SortMethod.
 */
package com.jb.smartkit.smartdatabase.utils;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jb.smartkit.smartdatabase.annotations.datasmart.Column;
import com.jb.smartkit.smartdatabase.annotations.datasmart.SmartVersion;
import com.jb.smartkit.smartdatabase.annotations.datasmart.TableName;
import com.jb.smartkit.smartdatabase.database.SmartDatabase;
import com.jb.smartkit.smartdatabase.database.SmartModel;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;

public class SmartUtils {

    /**
     * SQL query constants
     */
    public static final String AUTO_INCREMENT = "AUTOINCREMENT";
    public static final String PRIMARY_KEY = "PRIMARY KEY";
    public static final String UNIQUE = "UNIQUE";
    public static final String NOT_NULL = "NOT NULL";
    /**
     * The WHERE clause is the caller's condition, written into the statement as it is.
     */
    private static final String DELETE_QUERY = "DELETE FROM %s WHERE %s;";
    private static final String INSERT_QUERY = "INSERT OR REPLACE INTO %s (%s) values (%s);";
    private enum DataType{
        INTEGER, TEXT, BLOB, REAL
    }

    /**
     * DELETE takes the table name and the caller's where text. INSERT lists every Column-annotated
     * field declared on the class itself, for example fields "id" and "name" in table "users" give
     * "INSERT OR REPLACE INTO users (id,name) values (?,?);". Any other type returns null.
     */
    public static SQLiteStatement initStatement(SmartDatabase.StatementType type, SQLiteDatabase database,
                                                Class<? extends SmartModel> table, String where){
        SQLiteStatement statement = null;
        // The table name comes from the model's TableName value in both statement kinds.
        TableName tableName = table.getAnnotation(TableName.class);

        if (type == SmartDatabase.StatementType.DELETE){
            statement = database.compileStatement(String.format(DELETE_QUERY, tableName.value(), where));
        } else {
            StringBuilder colNames = new StringBuilder();
            StringBuilder colQ = new StringBuilder();
            int colCount = 0;
            // Code binding values must walk getDeclaredFields in this same order so each value
            // lands on its matching placeholder.
            for (Field field : table.getDeclaredFields()){
                Column column = field.getAnnotation(Column.class);
                if (column != null){
                    String value = column.value();
                    // Only the first column goes without a leading comma, keeping names and "?"
                    // marks in step.
                    if (colCount != 0)
                        value = "," + value;
                    colNames.append(value);
                    colQ.append(colCount == 0 ? "?" : ",?");
                    colCount ++;
                }
            }
            if (type == SmartDatabase.StatementType.INSERT) {
                statement = database.compileStatement(
                        String.format(INSERT_QUERY, tableName.value(), colNames.toString(), colQ.toString()));
            }
        }

        return statement;
    }

    /**
     * Maps int, short and long (boxed or primitive) to INTEGER, float and double to REAL, String
     * to TEXT, and byte arrays to BLOB. Any other type, such as boolean or char, throws.
     */
    public static String getColumnType(Class<?> type){
        if (type == int.class || type == Integer.class){
            return DataType.INTEGER.name();
        } else if (type == short.class || type == Short.class){
            return DataType.INTEGER.name();
        } else if (type == long.class || type == Long.class){
            return DataType.INTEGER.name();
        } else if (type == float.class || type == Float.class){
            return DataType.REAL.name();
        } else if(type == double.class || type == Double.class){
            return DataType.REAL.name();
        } else if(type == String.class){
            return DataType.TEXT.name();
        } else if(type == Byte[].class || type == byte[].class){
            return DataType.BLOB.name();
        } else {
            throw new RuntimeException("Not supported column type");
        }
    }

    /**
     * The annotation's direction must match the requested one, and null never matches. On an
     * upgrade from 2 to 4, versions 3 and 4 apply but 2 does not. On a downgrade from 4 to 2,
     * versions 2 and 3 apply but 4 does not.
     */
    public static boolean checkVersion(SmartVersion smartVersion, boolean upgrade, int oldVersion, int newVersion){
        if(smartVersion != null && smartVersion.upgrade() == upgrade){
            if(smartVersion.upgrade()){
                return smartVersion.value() > oldVersion && smartVersion.value() <= newVersion;
            } else {
                return smartVersion.value() >= newVersion && smartVersion.value() < oldVersion;
            }
        }
        return false;
    }

    /**
     * A migration method must return String and take no parameters, otherwise a RuntimeException
     * names it.
     */
    public static void checkMethod(Method m){
        if(m.getReturnType() != String.class){
            throw new RuntimeException(m.getName() + 
                    " SQL database version control method should return String type and should it be SQL command");
        }
        
        if(m.getParameterTypes().length != 0){
            throw new RuntimeException(m.getName() 
                    + " SQL database version control method should have no parameters");
        }
    }

    /**
     * Pairs a migration method with its version so methods can be sorted and then invoked in that
     * order.
     */
    public static class SortMethod {

        /**
         * Equal versions compare as 0, so methods sharing a version keep their order.
         */
        public static Comparator<SortMethod> comparator = new Comparator<SortMethod>() {
            @Override
            public int compare(SortMethod lhs, SortMethod rhs) {
                return lhs.version < rhs.version ? -1 : (lhs.version == rhs.version ? 0 : 1);
            }
        };

        /**
         * Sorts by descending version, the mirror of comparator.
         */
        public static Comparator<SortMethod> comparatorReverse = new Comparator<SortMethod>() {
            @Override
            public int compare(SortMethod lhs, SortMethod rhs) {
                return lhs.version < rhs.version ? 1 : (lhs.version == rhs.version ? 0 : -1);
            }
        };

        private int version;
        private Method method;

        public SortMethod(int pVersion, Method pMethod){
            version = pVersion;
            method = pMethod;
        }

        /**
         * Invokes the stored method with no arguments on the given object and casts its result to
         * the SQL text; access and invocation failures are rethrown unchecked with the method
         * name.
         */
        public String fetchSQLCommand(Object object){
            try {
                return (String) method.invoke(object, (Object[]) null);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Illegal access exception on " + method.getName() + " method");
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Invocation target exception on " + method.getName() + " method");
            }
        }
    }
}
