package com.jb.smartkit.smartdatabase.database;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Wrapper for SQLite cursor
 *
 */
public class SmartCursor {
    private Cursor data;
    private Map<Integer, ColumnInfo> columnsIndexes;
    private Map<String, Integer> nameToIndex;

    /**
     * The two maps must agree: every index in nameToIndex must be a key in columnInfos.
     */
    public SmartCursor(Cursor data, Map<Integer, ColumnInfo> columnInfos, Map<String, Integer> nameToIndex) {
        this.columnsIndexes = columnInfos;
        this.data = data;
        this.nameToIndex = nameToIndex;
    }

    public Map<Integer, ColumnInfo> getColumnInfo() {
        return columnsIndexes;
    }

    /**
     * Getting some field by name from SmartCursor
     *
     * @param name column name
     * @param <T>  generic, you don't have to write type. Automatically detected
     * @return null if column value from cursor is null else object
     */
    public <T> T getField(String name) {
        Integer index = nameToIndex.get(name);
        if (index != null) {
            ColumnInfo info = columnsIndexes.get(index);
            if (info != null) {
                return getField(info);
            }
        }
        throw new RuntimeException("No such column in cursor");
    }

    /**
     * Getting some field by column info from SmartCursor
     *
     * @param info column info
     * @param <T>  generic, you don't have to write type. Automatically detected
     * @return null if column value from cursor is null else object
     */
    public <T> T getField(ColumnInfo info) {
        Object returnObject = null;
        // Example: an int field over a NULL cell gives 0. An Integer field over a NULL cell gives
        // null, unless it is autoincrement, in which case it gives 0.
        if (info.field.getType() == Integer.TYPE || info.field.getType() == Integer.class) {
            if (!data.isNull(info.index) || info.field.getType() != Integer.class || info.isAutoincrement) {
                returnObject = data.getInt(info.index);
            }
        } else if (info.field.getType() == Short.TYPE || info.field.getType() == Short.class) {
            if (!data.isNull(info.index) || info.field.getType() != Short.class || info.isAutoincrement) {
                returnObject = data.getShort(info.index);
            }
        } else if (info.field.getType() == Long.TYPE || info.field.getType() == Long.class) {
            if (!data.isNull(info.index) || info.field.getType() != Long.class || info.isAutoincrement) {
                returnObject = data.getLong(info.index);
            }
        } else if (info.field.getType() == Float.TYPE || info.field.getType() == Float.class) {
            if (!data.isNull(info.index) || info.field.getType() != Float.class || info.isAutoincrement) {
                returnObject = data.getFloat(info.index);
            }
        } else if (info.field.getType() == Double.TYPE || info.field.getType() == Double.class) {
            if (!data.isNull(info.index) || info.field.getType() != Double.class || info.isAutoincrement) {
                returnObject = data.getDouble(info.index);
            }
        } else if (info.field.getType() == String.class) {
            if (!data.isNull(info.index)) {
                returnObject = data.getString(info.index);
            }
        } else if (info.field.getType() == Byte[].class || info.field.getType() == byte[].class) {
            if (!data.isNull(info.index)) {
                byte[] blob = data.getBlob(info.index);
                if (info.field.getType() == Byte[].class) {
                    Byte[] boxed = new Byte[blob.length];
                    for (int i = 0; i < blob.length; i++)
                        boxed[i] = blob[i];
                    returnObject = boxed;
                } else {
                    returnObject = blob;
                }
            }
        } else {
            throw new RuntimeException("Not supported column type");
        }
        // Unchecked cast. A mismatch between T and the field type only fails later, where the
        // caller uses the value.
        return (T) returnObject;
    }


    /**
     * Move the cursor to the next row.
     *
     * @return true if the cursor actually moved, or false if the cursor is already past the last row
     */
    public boolean moveToNext() {
        return data.moveToNext();
    }

    /**
     * determine whether the cursor is pointing to the position after the last entry
     *
     * @return whether the cursor is pointing after the last entry
     */
    public boolean isAfterLast() {
        return data.isAfterLast();
    }

    /**
     * Move the cursor to the first row.
     *
     * @return false if the cursor is empty
     */
    public boolean moveToFirst() {
        return data.moveToFirst();
    }

    /**
     * Move the cursor to the last row.
     *
     * @return false if the cursor is empty
     */
    public boolean moveToLast() {
        return data.moveToLast();
    }

    /**
     * Move the cursor by a relative amount, forward or backward, from the current position
     *
     * @param offset - the offset to be applied from the current position.
     * @return whether the requested move fully succeeded.
     */
    public boolean move(int offset) {
        return data.move(offset);
    }

    /**
     * Move the cursor to an absolute position.
     *
     * @param position - the zero-based position to move to.
     * @return whether the requested move fully succeeded.
     */
    public boolean moveTo(int position) {
        return data.moveToPosition(position);
    }

    public int getCount() {
        return data.getCount();
    }

    /**
     * Move the cursor to the previous row.
     *
     * @return true if the cursor actually moved, or false if the cursor is already before the first row
     */
    public boolean moveToPrevious() {
        return data.moveToPrevious();
    }

    /**
     * Close the Cursor
     */
    public void closeCursor() {
        data.close();
    }

    public static class ColumnInfo {
        int index;
        public String name;
        public Field field;
        public boolean isAutoincrement;

        public ColumnInfo(int index, String name, Field field, boolean isAutoincrement) {
            this.index = index;
            this.name = name;
            this.field = field;
            this.isAutoincrement = isAutoincrement;
        }
    }
}
