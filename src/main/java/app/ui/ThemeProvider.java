/*
 * Lets callers query showcase themes, and change them only by replacing the whole set. bulkInsert
 * on the root URI deletes every stored theme and inserts the given rows in one transaction, while
 * insert, delete and update always throw. A query on the root joins themes to profiles and groups
 * them by showcase id; a numeric id reads one stored row.
 */
package app.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class ThemeProvider extends DatabaseContentProvider {
    private static final int THEMES = 1;
    private static final int THEME = 2;
    private static String authority = "evleno.showcase.theme" + ".schneider.release";

    public static final Uri contentUri = Uri.parse("content://" + authority + "/");

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(authority, null, THEMES);
        uriMatcher.addURI(authority, "#", THEME);
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case THEMES:
                return "vnd.android.cursor.dir/" + authority;
            case THEME:
                return "vnd.android.cursor.item/" + authority;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

	/**
	 * The delete and the inserts share a transaction, so an exception rolls back the delete as
	 * well and the old themes stay. Rows whose insert returns -1 are not counted but do not stop
	 * the commit: three values with one failure return 2. An empty array empties the table and
	 * returns 0.
	 */
	@Override
    public int bulkInsert(Uri uri, ContentValues[] contentValues)
    {
        int count = 0;
        if (uriMatcher.match(uri) == THEMES) {
            super.ensureDatabase();
            SQLiteDatabase db = database.getWritableDatabase();
            StatementBinder binder = new StatementBinder(db, "showcase_themes");
            db.beginTransaction();
            db.delete("showcase_themes", null, null);
            try
            {
                for (ContentValues values : contentValues)
                {
                    binder.statement = binder.getStatement(true);
                    // Clears the previous row's bound values so that a column missing from this
                    // row does not reuse them.
                    binder.statement.clearBindings();
                    ShowcaseThemesTable.bindValues(binder, values);
                    long id = binder.execute();
                    if (id != -1) {
                        count++;
                    }
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                // Ends the transaction and closes the binder even when an insert throws.
                db.endTransaction();
                binder.close();
            }
        }
        else {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return count;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case THEMES:
                // The inner join drops themes whose channel id is null or matches no profile, such
                // as the row stored for a theme without channels. Grouping by st_id yields one row
                // per showcase when several channels match.
                sqb.setTables("showcase_themes st JOIN profile ON st_channel_id=profile_id");
                super.ensureDatabase();
                cursor = sqb.query(database.getReadableDatabase(), ShowcaseThemesTable.columns, selection, selectionArgs,
                        "st_id", null, sortOrder, null);
                break;
            case THEME:
                sqb.setTables("showcase_themes");
                // Reads one stored row by _id, without the profile join.
                long itemId = ContentUris.parseId(uri);
                sqb.appendWhere("_id=" + itemId);
                super.ensureDatabase();
                cursor = sqb.query(database.getReadableDatabase(), null, selection, selectionArgs,
                        null, null, sortOrder, null);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Registers for change notifications on the queried URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Single-row writes are not supported; themes change only through bulkInsert.
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }
}
