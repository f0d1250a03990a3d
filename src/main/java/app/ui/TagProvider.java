/*
 * Offers read-only access to the tags table through the single bare-authority URI. query uses a
 * case-insensitive name order when the caller gives none, and ties the cursor to the request URI
 * for change notifications. Insert, update and delete throw for every URI.
 */
package app.ui;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class TagProvider extends DatabaseContentProvider {

    private static final String AUTHORITY = 
            "evleno.tags"
            + ".schneider.release";

    public static final Uri CONTENT_URI = Uri.parse( "content://" + AUTHORITY + "/" );

    private static final int DIR_IDENTIFIER = 1;

    private static final UriMatcher MATCHER;

    static {
        MATCHER = new UriMatcher( UriMatcher.NO_MATCH );
        // A null path matches only the authority with no segments, so CONTENT_URI plus 'x' falls
        // to NO_MATCH and is rejected.
        MATCHER.addURI( AUTHORITY, null, DIR_IDENTIFIER );
    }

    @Override
    public String getType( final Uri uri ) {
        switch (MATCHER.match( uri )) {
        case DIR_IDENTIFIER:
            return "vnd.android.cursor.dir/" + AUTHORITY;
        default:
            throw new IllegalArgumentException( "Unsupported URI: " + uri );
        }
    }

    @Override
    public Cursor query( final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrderDeprecated ) {
        final String sortOrder;
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        Cursor c;
        switch (MATCHER.match( uri )) {
        case DIR_IDENTIFIER:
            builder.setTables( "tags" );
            // TextHelper.isEmpty decides whether the caller supplied an order. With none, 'apple',
            // 'Banana', 'cherry' sort in that order, where a plain binary sort would put 'Banana'
            // first.
            sortOrder = TextHelper.isEmpty( sortOrderDeprecated ) ? "tag_name COLLATE NOCASE ASC"
                    : sortOrderDeprecated;
            ensureDatabase();
            // Projection, selection and arguments pass through unchanged, so the caller chooses
            // the columns and the filter.
            c = builder.query( database.getReadableDatabase(), projection, selection,
                    selectionArgs, null, null, sortOrder, null );

            c.setNotificationUri( getContext().getContentResolver(), uri );
            return c;
        default:
            throw new IllegalArgumentException( "Unsupported URI: " + uri );
        }
    }

    @Override
    public Uri insert( final Uri uri, final ContentValues values ) {
        // Tags cannot be written through this provider; each write method throws whatever the URI.
        throw new IllegalArgumentException( "Unsupported URI: " + uri );
    }

    @Override
    public int update( final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs ) {
        throw new IllegalArgumentException( "Unsupported URI: " + uri );
    }

    @Override
    public int delete( final Uri uri, final String selection, final String[] selectionArgs ) {
        throw new IllegalArgumentException( "Unsupported URI: " + uri );
    }

}
