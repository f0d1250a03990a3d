/*
 * Exposes the fileuploads table as a content provider: the bare authority addresses every upload,
 * and one extra path segment addresses a single upload by its fu_id. Query, update and delete
 * accept both shapes. For an item, query narrows the caller's selection with fu_id, while update
 * and delete replace it. Insert accepts only the list URI. Each method calls ensureDatabase first
 * and notifies the request URI only when a row was written or removed.
 */
package app.ui;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class FileUploadProvider extends DatabaseContentProvider {

    private static final String AUTHORITY = 
            "evleno.fileupload"
            + ".schneider.release";

    public static final Uri CONTENT_URI = Uri.parse( "content://" + AUTHORITY + "/" );

    private static final int DIR_IDENTIFIER = 1;
    private static final int ITEM_IDENTIFIER = 2;

    private static final UriMatcher MATCHER;

    static {
        MATCHER = new UriMatcher( UriMatcher.NO_MATCH );
        // An empty path matches CONTENT_URI itself; '*' matches exactly one segment, read later as
        // an fu_id.
        MATCHER.addURI( AUTHORITY, null, DIR_IDENTIFIER );
        MATCHER.addURI( AUTHORITY, "*", ITEM_IDENTIFIER );
    }

    @Override
    public String getType( final Uri uri ) {
        switch (MATCHER.match( uri )) {
        case DIR_IDENTIFIER:
            return "vnd.android.cursor.dir/" + AUTHORITY;
        case ITEM_IDENTIFIER:
            return "vnd.android.cursor.item/" + AUTHORITY;
        default:
            throw new IllegalArgumentException( "Unsupported URI: " + uri );
        }
    }

    @Override
    public Cursor query( final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder ) {

        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Both shapes read the same table; only the item shape adds its own where clause.
        builder.setTables( "fileuploads" );

        final Cursor c;
        switch (MATCHER.match( uri )) {
        case DIR_IDENTIFIER:
            ensureDatabase();
            c = builder.query( database.getReadableDatabase(), projection, selection,
                    selectionArgs, null, null, sortOrder );
            break;
        case ITEM_IDENTIFIER:
            builder.appendWhere( "fu_id=" );
            // The segment is escaped as a string literal and ANDed with any caller selection, and
            // the limit of 1 caps the result, so a URI ending in 42 returns at most the row with
            // fu_id '42'.
            builder.appendWhereEscapeString( uri.getLastPathSegment() );
            ensureDatabase();
            c = builder.query( database.getReadableDatabase(), projection, selection,
                    selectionArgs, null, null, sortOrder, "1" );
            break;
        default:
            throw new IllegalArgumentException( "Unsupported URI: " + uri );
        }
        // The cursor listens on the exact URI it was queried with.
        if (c != null)
            c.setNotificationUri( getContext().getContentResolver(), uri );
        return c;
    }

    @Override
    public Uri insert( final Uri uri, final ContentValues values ) {
        switch (MATCHER.match( uri )) {
        case DIR_IDENTIFIER:
            ensureDatabase();
            // On success the returned URI is built from the fu_id inside values, not from the
            // SQLite row id, so it names the row only if the caller put fu_id in values.
            if (database.getWritableDatabase().insert( "fileuploads", null, values ) > -1) {
                getContext().getContentResolver().notifyChange( uri, null );
                return Uri.withAppendedPath( CONTENT_URI,
                        values.getAsString( "fu_id" ) );
            }
            else
                return null;
        default:
            throw new IllegalArgumentException( "Unsupported URI: " + uri );
        }
    }

    @Override
    public int delete( final Uri uri, final String selection, final String[] selectionArgs ) {
        int rowsAffected = 0;
        switch (MATCHER.match( uri )) {
        case DIR_IDENTIFIER:
            ensureDatabase();
            rowsAffected = database.getWritableDatabase().delete( "fileuploads",
                    selection, selectionArgs );
            break;
        case ITEM_IDENTIFIER:
            ensureDatabase();
            // For an item URI the caller's selection and arguments are not used; the segment is
            // bound as the only argument, so it needs no escaping.
            rowsAffected = database.getWritableDatabase().delete( "fileuploads",
                    "fu_id=?",
                    new String[] { uri.getLastPathSegment() } );
            break;
        default:
            throw new IllegalArgumentException( "Unsupported URI: " + uri );
        }
        if (rowsAffected > 0)
            getContext().getContentResolver().notifyChange( uri, null );
        return rowsAffected;
    }

    @Override
    public int update( final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs ) {
        int rowsAffected = 0;
        switch (MATCHER.match( uri )) {
        case DIR_IDENTIFIER:
            ensureDatabase();
            // The list shape updates every row the caller's selection matches; with a null
            // selection SQLite updates the whole table.
            rowsAffected = database.getWritableDatabase().update( "fileuploads",
                    values, selection, selectionArgs );
            break;
        case ITEM_IDENTIFIER:
            ensureDatabase();
            rowsAffected = database.getWritableDatabase().update( "fileuploads",
                    values, "fu_id=?",
                    new String[] { uri.getLastPathSegment() } );
            break;
        default:
            throw new IllegalArgumentException( "Unsupported URI: " + uri );
        }
        // Notification goes out on the request URI only if at least one row changed.
        if (rowsAffected > 0)
            getContext().getContentResolver().notifyChange( uri, null );
        return rowsAffected;
    }

}
