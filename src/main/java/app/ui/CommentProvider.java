/*
 * Exposes the comments table as a content provider with two URI shapes: the bare authority for the
 * whole list, and one path segment naming a single asset. The list query joins comments to assets,
 * structure and profile and groups by asset, newest comment first; the single-asset query returns
 * that asset's comments oldest first. bulkInsert and delete accept the list URI, insert accepts
 * the single-segment URI, and each calls ensureDatabase before it touches the database. Every
 * returned cursor is registered on CONTENT_URI, so one notification channel covers both shapes.
 */
package app.ui;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class CommentProvider extends DatabaseContentProvider {

    private static final String AUTHORITY = 
            "evleno.comment" + ".schneider.release";

    public static final Uri CONTENT_URI = Uri.parse( "content://" + AUTHORITY  + "/" );

    private static final int DIR_IDENTIFIER = 1;
    private static final int ITEM_IDENTIFIER = 2;

    private static final UriMatcher MATCHER;

    static {
        MATCHER = new UriMatcher( UriMatcher.NO_MATCH );
        // A null path matches the authority with no segment, as in CONTENT_URI; the '*' pattern
        // below takes exactly one segment, which query treats as an asset id.
        MATCHER.addURI( AUTHORITY, null, DIR_IDENTIFIER );
        MATCHER.addURI( AUTHORITY, "*", ITEM_IDENTIFIER );
    }

    @Override
    public String getType( final Uri uri ) {
        switch (MATCHER.match( uri )) {
        case DIR_IDENTIFIER:
        case ITEM_IDENTIFIER:
            return "vnd.android.cursor.dir/" + AUTHORITY;
        default:
            throw new IllegalArgumentException( "Unsupported URI: " + uri );
        }
    }

    @Override
    public int bulkInsert( final Uri uri, final ContentValues[] values ) {
        // Only the list URI is accepted here, while insert takes only the single-segment form.
        if (MATCHER.match( uri ) != DIR_IDENTIFIER) {
            throw new IllegalArgumentException( "Unsupported URI: " + uri );
        }

        ensureDatabase();
        final SQLiteDatabase db = database.getWritableDatabase();
        int rowsInserted = 0;
        // One StatementBinder serves every row: each pass fetches its statement and clears the
        // previous row's bindings, so no value carries over into the next row.
        final StatementBinder stmt = new StatementBinder( db, "comments" );
        // All rows share one transaction: they are committed together at setTransactionSuccessful,
        // or rolled back together by endTransaction if an exception escapes the loop. No change
        // notification is sent from this method.
        db.beginTransaction();
        try {
            for (final ContentValues value : values) {
                stmt.statement = stmt.getStatement( true );
                stmt.statement.clearBindings();

                CommentsTable.bindCommentValues( stmt, value );

                final long result = stmt.execute();
                // A row whose execute returns -1 is not counted, and the batch goes on, so for 5
                // values with one rejected row the method returns 4.
                if (result != -1L)
                    rowsInserted++;
            }

            db.setTransactionSuccessful();
        }
        finally {
            // endTransaction runs before the statement is closed, and both run even when a row
            // throws.
            db.endTransaction();
            stmt.close();
        }

        return rowsInserted;
    }

    @Override
    public Uri insert( final Uri uri, final ContentValues values ) {
        if (MATCHER.match( uri ) != ITEM_IDENTIFIER) {
            throw new IllegalArgumentException( "Unsupported URI: " + uri );
        }

        ensureDatabase();
        // SQLiteDatabase.insert returns -1 on failure, so any row id from 0 up counts as success.
        final long resultRowId =
                database.getWritableDatabase().insert( "comments", null, values );

        if (resultRowId > -1) {
            // notify any listeners that the data has been successfully
            // inserted
            getContext().getContentResolver().notifyChange( uri, null );

            // The caller's URI is returned as is; no row id is appended.
            return uri;
        }

        return null;
    }

    @Override
    public Cursor query( final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder ) {

        final Cursor c;
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (MATCHER.match( uri )) {
        case DIR_IDENTIFIER:
            builder.setTables("comments c INNER JOIN assets ON asset_id=comment_asset_id INNER JOIN structure ON (s_asset_id=asset_id) INNER JOIN profile ON (profile_id=s_profile_id)");
            ensureDatabase();
            // Grouping by comment_asset_id gives one row per asset. Columns come from
            // CommentsTable.joinedColumns, and the caller's projection, selection, arguments and
            // sort order are not used for this shape.
            c = builder.query( database.getReadableDatabase(), CommentsTable.joinedColumns, null,
                    null, "comment_asset_id", null, "comment_time DESC",
                    null );
            break;
        case ITEM_IDENTIFIER: {
            builder.setTables( "comments" );
            final String slug = uri.getLastPathSegment();
            // appendWhereEscapeString quotes the segment as an SQL string literal, so an id such
            // as a'b cannot end the literal early; the caller's selection is ANDed after this
            // clause.
            builder.appendWhere( "comment_asset_id=" );
            builder.appendWhereEscapeString( slug );
            ensureDatabase();
            c = builder.query( database.getReadableDatabase(), projection, selection, selectionArgs,
                    null, null, "comment_time ASC", null );
            break;
        }
        default:
            throw new IllegalArgumentException( "Unsupported URI: " + uri );
        }

        // Cursors are tied to CONTENT_URI rather than to the requested URI.
        c.setNotificationUri( getContext().getContentResolver(), CONTENT_URI );

        return c;
    }

    @Override
    public int update( final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs ) {
        // Every call reports zero rows changed and writes nothing.
        return 0;
    }

    @Override
    public int delete( final Uri uri, final String selection, final String[] selectionArgs ) {
        int rowsAffected = 0;

        // Only the list URI deletes. Any other URI, even one that does not match, falls through
        // with zero rows and no exception.
        switch (MATCHER.match( uri )) {
        case DIR_IDENTIFIER:
            ensureDatabase();
            rowsAffected = database.getWritableDatabase().delete(
                    "comments", selection, selectionArgs );
            break;
        }

        // Listeners are notified only when at least one row was removed.
        if (rowsAffected > 0) {
            // notify any listeners that the data has been successfully delted
            getContext().getContentResolver().notifyChange( uri, null );
        }

        return rowsAffected;
    }

}
