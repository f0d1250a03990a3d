/*
 * Builds INSERT statements for one table from the column list SQLite reports, and maps each column
 * name to its bind index. Columns are read once, on first use, and each kind of statement is
 * compiled once and reused until close. The caller takes a statement from getStatement, assigns it
 * to statement, binds values at indexOf positions and then calls execute.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.HashMap;

/**
 * A prepared INSERT for one table, its columns bound by name: getStatement, bind through
 * statement at indexOf(column), then execute.
 */
public final class StatementBinder {
    private final SQLiteDatabase database;
    private final String table;
    private HashMap<String, Integer> columns;
    private SQLiteStatement insertStatement;
    private SQLiteStatement replaceStatement;
    public SQLiteStatement statement;

    public StatementBinder(SQLiteDatabase database, String table) {
        this.database = database;
        this.table = table;
    }

    /** The INSERT, or with allowReplace the INSERT OR REPLACE, over all the table's columns. */
    public SQLiteStatement getStatement(boolean allowReplace) {
        if (allowReplace) {
            if (replaceStatement == null) {
                // Compiled on first use and kept, so repeated rows reuse one prepared statement.
                replaceStatement = database.compileStatement(buildInsert("INSERT OR REPLACE INTO "));
            }
            return replaceStatement;
        }
        if (insertStatement == null) {
            insertStatement = database.compileStatement(buildInsert("INSERT INTO "));
        }
        return insertStatement;
    }

    /** The bind index of the column; an unknown column throws IllegalArgumentException. */
    public int indexOf(String column) {
        loadColumns();
        Integer index = columns.get(column);
        if (index == null) {
            throw new IllegalArgumentException("column '" + column + "' is invalid");
        }
        return index;
    }

    /** Runs the current statement; returns the new row id, or -1 on failure. */
    public long execute() {
        // Runs whatever statement holds, so it must have been set from getStatement first.
        return statement.executeInsert();
    }

    public void close() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
        if (replaceStatement != null) {
            replaceStatement.close();
            replaceStatement = null;
        }
        // statement is cleared too, since it may point at a statement that was just closed.
        statement = null;
    }

    private String buildInsert(String verb) {
        loadColumns();
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        String[] ordered = new String[columns.size()];
        for (java.util.Map.Entry<String, Integer> column : columns.entrySet()) {
            // Indexes start at 1, like SQLite bind positions, so the placeholder order matches
            // indexOf. Example: columns _id and name give ("_id", "name") VALUES (?, ?), with name
            // at index 2.
            ordered[column.getValue() - 1] = column.getKey();
        }
        for (int i = 0; i < ordered.length; i++) {
            names.append(i > 0 ? ", " : "").append('"').append(ordered[i]).append('"');
            values.append(i > 0 ? ", ?" : "?");
        }
        return verb + table + " (" + names + ") VALUES (" + values + ")";
    }

    private void loadColumns() {
        // Returns early once loaded, so later schema changes are not seen.
        if (columns != null) {
            return;
        }
        columns = new HashMap<>();
        Cursor cursor = database.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            int index = 1;
            while (cursor.moveToNext()) {
                columns.put(cursor.getString(nameIndex), index++);
            }
        } finally {
            cursor.close();
        }
    }
}
