/*
 * Serves read-only cursors over the announcements table through a content URI. The whole table
 * comes back newest first, or a single segment selects the rows for one announcement id. A
 * UriMatcher code drives both getType and query, ensureDatabase runs before each read, and insert,
 * delete and update reject every call.
 */
package app.ui;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class AnnouncementContentProvider extends DatabaseContentProvider {
    private static final String authority = "evleno.announcement" + ".schneider" + ".release";
    public static final Uri contentUri = Uri.parse("content://" + authority + '/');
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Code 1 matches the authority with no path segments, which is how contentUri itself, with
        // only a trailing slash, resolves.
        uriMatcher.addURI(authority, null, 1);
        // Any single segment is taken as an announcement's evleno id.
        uriMatcher.addURI(authority, "*", 2);
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/" + authority;
            case 2:
                return "vnd.android.cursor.item/" + authority;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor c;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case 1:
                qb.setTables("announcements");
                ensureDatabase();
                SQLiteDatabase readableDatabase = database.getReadableDatabase();
                // The caller's sortOrder is not used; rows always come back ordered by
                // an_created_at, newest first.
                c = qb.query(readableDatabase, projection, selection, selectionArgs, null, null, "an_created_at DESC", null);
                break;
            case 2:
                qb.setTables("announcements");
                ensureDatabase();
                String evlenoId = uri.getPathSegments().get(0);
                // The caller's projection, selection and sort order are all replaced: every column
                // of the rows whose an_evleno_id equals the segment, with the id bound as an
                // argument rather than spliced into the SQL.
                c = qb.query(database.getReadableDatabase(), null, "an_evleno_id = ?", new String[]{evlenoId}, null, null, null);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // Registering the request URI lets observers of the cursor hear of changes notified on
        // that URI; the context check avoids a null dereference.
        if (getContext() != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    /**
     * Insert, delete and update each throw NoSuchMethodError.
     */
    @Override
    public Uri insert(Uri url, ContentValues values) {
        throw new NoSuchMethodError();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new NoSuchMethodError();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new NoSuchMethodError();
    }
}
