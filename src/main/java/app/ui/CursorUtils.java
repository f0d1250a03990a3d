package app.ui;

import android.database.Cursor;

/**
 * Reads cursor columns by name or index. A missing column or a NULL reads as null, 0 or false;
 * the getters that also take the table name throw for a missing column instead.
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

    public static int getInt(Cursor cursor, int index) {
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

    /**
     * The column of the table's row, "" when it is NULL; a missing column throws
     * IllegalStateException naming the table.
     */
    public static String getString(Cursor cursor, String column, String table) {
        int index = requireIndex(cursor, column, table);
        return cursor.isNull(index) ? "" : cursor.getString(index);
    }

    public static int getInt(Cursor cursor, String column, String table) {
        return cursor.getInt(requireIndex(cursor, column, table));
    }

    public static long getLong(Cursor cursor, String column, String table) {
        return cursor.getLong(requireIndex(cursor, column, table));
    }

    private static int requireIndex(Cursor cursor, String column, String table) {
        int index = cursor.getColumnIndex(column);
        if (index < 0) {
            throw new IllegalStateException("No column " + column + " in " + table);
        }
        return index;
    }

    /** Closes the cursor if there is one and it is open. */
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
