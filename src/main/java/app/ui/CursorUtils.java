package app.ui;

import android.database.Cursor;

/**
 * Reads cursor columns by name or index. A missing column or a NULL reads as null, 0 or false;
 * requireLong throws instead.
 */
public final class CursorUtils {
    private CursorUtils() {
    }

    public static String getString(Cursor cursor, String column) {
        return getString(cursor, cursor.getColumnIndex(column));
    }

    public static String getString(Cursor cursor, int index) {
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    public static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    public static long getLong(Cursor cursor, String column) {
        return getLong(cursor, cursor.getColumnIndex(column));
    }

    public static long getLong(Cursor cursor, int index) {
        return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
    }

    public static boolean getBoolean(Cursor cursor, String column) {
        return getInt(cursor, column) != 0;
    }

    public static byte[] getBlob(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getBlob(index);
    }

    /** The column's value; a missing column or a NULL throws IllegalStateException naming the table. */
    public static long requireLong(Cursor cursor, String column, String table) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            throw new IllegalStateException("No value for " + table + "." + column);
        }
        return cursor.getLong(index);
    }

    /** Closes the cursor if there is one and it is open. */
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
