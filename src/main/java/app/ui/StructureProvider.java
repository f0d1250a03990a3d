/*
 * Exposes the structure table through five URI shapes, each queried differently.
 * 'collection/<uri>' lists a parent's children by s_sortorder with an optional limit, 'item/<uri>'
 * finds one node by s_uri, and 'slug' joins structure to profile and assets under the caller's
 * selection. 'collections' reads StructureTable's joined FROM clause, and 'one' reads the bare
 * table. The collection and item segments are URL-decoded and parsed as URIs so StructureTable can
 * pick the FROM clause. Insert, update and delete accept only 'one' and send no change
 * notifications.
 */
package app.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class StructureProvider extends DatabaseContentProvider {

    private static String AUTHORITY = 
            "evleno.structure"
            + ".schneider.release";

    /**
     * Base of the URIs insert returns: row id 12 yields .../one/12.
     */
    private static Uri ONE_URI = Uri.parse( "content://" + AUTHORITY + "/one" );
    public static final Uri COLLECTION_URI = Uri.parse( "content://" + AUTHORITY + "/collection" );
    public static final Uri COLLECTIONS_URI = Uri.parse( "content://" + AUTHORITY + "/collections" );
    public static final Uri SLUG_URI;

    private static final int ONE_IDENTIFIER = 5;
    private static final int ITEM_IDENTIFIER = 2;
    private static final int COLLECTION_IDENTIFIER = 3;
    private static final int SLUG_IDENTIFIER = 4;
    private static final int COLLECTIONS_IDENTIFIER = 6;

    private static final UriMatcher MATCHER;

    static {
        Uri.parse( "content://" + AUTHORITY + "/item" );
        SLUG_URI = Uri.parse( "content://" + AUTHORITY + "/slug" );
        MATCHER = new UriMatcher( UriMatcher.NO_MATCH );
        MATCHER.addURI( AUTHORITY, "one", ONE_IDENTIFIER );
        MATCHER.addURI( AUTHORITY, "collections", COLLECTIONS_IDENTIFIER );
        // Each '*' matches exactly one segment, so a nested URI must be encoded into a single
        // segment before it is appended.
        MATCHER.addURI( AUTHORITY, "collection/*", COLLECTION_IDENTIFIER );
        MATCHER.addURI( AUTHORITY, "item/*", ITEM_IDENTIFIER );
        MATCHER.addURI( AUTHORITY, "slug", SLUG_IDENTIFIER );
    }

    @Override
    public String getType( final Uri uri ) {
        return null;
    }

    @Override
    public Cursor query( final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder ) {

        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        Cursor c;
        switch (MATCHER.match( uri )) {

        case COLLECTION_IDENTIFIER: {
            try {
                // Read from the ?limit= query parameter; when absent it is null and no LIMIT is
                // applied.
                final String limit = uri.getQueryParameter( "limit" );
                // URLDecoder also turns '+' into a space. The decoded text is both parsed as a URI
                // for the FROM clause and matched against s_parent.
                final String slug = URLDecoder.decode( uri.getLastPathSegment(), "UTF-8" );
                final Uri assetUri = Uri.parse( slug );
                builder.setTables( StructureTable.fromClauseForUri( assetUri ) );
                builder.appendWhere( "s_parent=" );
                // Escaped as a string literal and ANDed with the caller's selection.
                builder.appendWhereEscapeString( slug );
                ensureDatabase();
                // The caller's projection and sort order are not used; columns come from
                // StructureTable.allColumns.
                c = builder.query( database.getReadableDatabase(), StructureTable.allColumns,
                        selection, selectionArgs, null, null,
                        "s_sortorder ASC", limit );
                break;
            }
            catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this catch only
                // satisfies the checked exception.
                throw new IllegalArgumentException( "Unsupported URI: " + uri );
            }
        }
        case SLUG_IDENTIFIER: {
            builder.setTables( "structure s JOIN profile ON (profile_id=s_profile_id ) LEFT JOIN assets ON asset_id=s_asset_id" );
            ensureDatabase();
            // This shape adds no where clause of its own; the caller's selection alone narrows the
            // join.
            c = builder.query( database.getReadableDatabase(), StructureTable.commentColumns,
                    selection, selectionArgs, null, null, null, null );
            break;
        }
        case ITEM_IDENTIFIER: {
            try {
                final String slug = URLDecoder.decode( uri.getLastPathSegment(), "UTF-8" );
                final Uri assetUri = Uri.parse( slug );
                builder.setTables( StructureTable.fromClauseForUri( assetUri ) );
                final String[] whereArgs = new String[] { slug };
                ensureDatabase();
                // The decoded slug is bound to s_uri=? rather than escaped, and the caller's
                // selection is replaced. If several rows share an s_uri, limit 1 returns the one
                // first by sort order.
                c = builder.query( database.getReadableDatabase(), StructureTable.allColumns,
                        "s_uri=? ", whereArgs, null, null, "s_sortorder ASC",
                        "1" );
                break;
            }
            catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException( "Unsupported URI: " + uri );
            }
        }
        case COLLECTIONS_IDENTIFIER: {
            // The caller's selection and sortOrder pass through, but the projection does not.
            builder.setTables( StructureTable.fromClause( true ) );
            ensureDatabase();
            c = builder.query( database.getReadableDatabase(), StructureTable.allColumns, selection,
                    selectionArgs, null, null, sortOrder, null );
            break;
        }
        case ONE_IDENTIFIER: {
            builder.setTables( "structure" );
            ensureDatabase();
            // The only shape that uses the caller's projection; it returns at most one row.
            c = builder.query( database.getReadableDatabase(), projection, selection, selectionArgs,
                    null, null, sortOrder, "1" );
            break;
        }
        default:
            throw new IllegalArgumentException( "Unsupported URI: " + uri );
        }

        // Each cursor listens on its own request URI; the write methods here send no notifications
        // of their own.
        c.setNotificationUri( getContext().getContentResolver(), uri );

        return c;
    }

    @Override
    public Uri insert( final Uri uri, final ContentValues values ) {
        long resultRowId;
        switch (MATCHER.match( uri )) {
        case ONE_IDENTIFIER: {
            ensureDatabase();

            resultRowId = database.getWritableDatabase().insert( "structure", null,
                    values );

            if (resultRowId > -1) {
                // A failed insert returns -1, skips this return, breaks out and ends with null.
                return ContentUris.withAppendedId( ONE_URI, resultRowId );
            }

            break;
        }
        default:
            // Any URI but 'one' is rejected, including ones query accepts.
            throw new IllegalArgumentException( "Method not supported" );
        }

        return null;
    }

    @Override
    public int delete( final Uri uri, final String selection, final String[] selectionArgs ) {
        switch (MATCHER.match( uri )) {
        case ONE_IDENTIFIER:
            ensureDatabase();
            return database.getWritableDatabase().delete( "structure", selection,
                    selectionArgs );
        default:
            throw new IllegalArgumentException( "Unsupported URI: " + uri );
        }
    }

    /**
     * Only update is synchronized on the provider instance, so two updates through this provider
     * never run at once.
     */
    @Override
    public synchronized int update( final Uri uri, final ContentValues values,
            final String selection, final String[] selectionArgs ) {
        switch (MATCHER.match( uri )) {
        case ONE_IDENTIFIER:
            ensureDatabase();
            return database.getWritableDatabase().update( "structure", values,
                    selection, selectionArgs );
        default:
            throw new IllegalArgumentException( "Unsupported URI: " + uri );
        }
    }

}
