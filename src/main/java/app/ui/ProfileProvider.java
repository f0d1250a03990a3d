/*
 * Serves read-only profile data as a content provider. 'all' lists profiles with their template
 * asset and a count of non-template structure nodes, while 'background/<id>' and 'logo/<id>'
 * return one profile's image settings joined to the asset name. Each query first reads the
 * session's feature flags; when personal content is off, results are limited to rows with
 * profile_is_personal=0. Insert, update and delete throw for every URI.
 */
package app.ui;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class ProfileProvider extends DatabaseContentProvider {

    private static final String AUTHORITY = 
            "evleno.profile"
            + ".schneider.release";

    private static final Uri BASE_URI = Uri.parse( "content://" + AUTHORITY + "/" );
    public static final Uri ALL_URI = Uri.withAppendedPath( ProfileProvider.BASE_URI, "all" );
    public static final Uri BACKGROUND_URI = Uri.withAppendedPath( ProfileProvider.BASE_URI, "background" );
    public static final Uri LOGO_URI = Uri.withAppendedPath( ProfileProvider.BASE_URI, "logo" );

    private static final int DIR_IDENTIFIER = 1;
    private static final int ITEM_IDENTIFIER = 2;
    private static final int BACKGROUND_IDENTIFIER = 3;
    private static final int LOGO_IDENTIFIER = 4;

    private static final UriMatcher MATCHER;

    static {
        MATCHER = new UriMatcher( UriMatcher.NO_MATCH );
        MATCHER.addURI( AUTHORITY, "all", DIR_IDENTIFIER );
        MATCHER.addURI( AUTHORITY, "background/*", BACKGROUND_IDENTIFIER );
        MATCHER.addURI( AUTHORITY, "logo/*", LOGO_IDENTIFIER );
        MATCHER.addURI( AUTHORITY, "*", ITEM_IDENTIFIER );
    }

    @Override
    public String getType( final Uri uri ) {
        switch (MATCHER.match( uri )) {
        case DIR_IDENTIFIER:
            return "vnd.android.cursor.dir/" + AUTHORITY;
        case ITEM_IDENTIFIER:
        case BACKGROUND_IDENTIFIER:
        case LOGO_IDENTIFIER:
            return "vnd.android.cursor.item/" + AUTHORITY;
        default:
            throw new IllegalArgumentException( "Unsupported URI: " + uri );
        }
    }

    @Override
    public Cursor query( final Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder ) {
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // The caller's selection is wrapped in parentheses so its own OR terms stay inside the
        // filter: 'a=1 OR b=2' becomes '( a=1 OR b=2 ) AND profile_is_personal=0'. Only the 'all'
        // query uses this rewritten selection.
        if(! SessionManager.getSession().getUserInfo().featureFlags.personalContentEnabled) {
            if(TextUtils.isEmpty(selection))
                selection="profile_is_personal=0 ";
            else
                selection=" ( "+selection+" ) AND profile_is_personal=0 ";
        }
        // The background and logo queries pick one profile by id, under the same filter.
        final String byIdWhere = SessionManager.getSession().getUserInfo().featureFlags.personalContentEnabled
                ? "profile_id=?" : "profile_id=? AND profile_is_personal=0";
        final Cursor c;
        switch (MATCHER.match( uri )) {
        case DIR_IDENTIFIER:
            if(projection==null)
            {
                // The default projection adds channel_node_count. CASE yields null for template
                // rows and count skips nulls, so a profile with three structure rows, one of them
                // a template, gets 2, and a profile with no structure rows gets 0.
                projection = new String[]{
                        "profile.*","assets.*" ,
                        "count(case when s_type = \"template\"  then null else s_asset_id end) as channel_node_count"
                };
            }
            // LEFT JOINs keep profiles that have no template asset or no structure rows; grouping
            // by profile_id folds the structure rows back into one row per profile.
            builder.setTables( "profile LEFT JOIN assets ON (profile_template_config_asset_id = asset_id) LEFT JOIN structure ON (profile_id = s_profile_id)" );
            ensureDatabase();
            // Rows are ordered by profile_sortorder, then non-personal before personal, then name
            // ignoring case. The caller's sortOrder is not used.
            c = builder.query( database.getReadableDatabase(), projection, selection,
                    selectionArgs, "profile_id", null,
                    "profile_sortorder ASC, profile_is_personal ASC , profile_name COLLATE NOCASE ASC ", null );
            break;
        case BACKGROUND_IDENTIFIER: {
            builder.setTables( "profile LEFT JOIN assets ON profile_background=asset_id" );
            final String[] columns = { "profile_background",
                    "profile_background_position",
                    "profile_theme",
                    "asset_name"
            };
            ensureDatabase();
            // The last path segment is bound to the single placeholder in byIdWhere, and the limit
            // of 1 returns at most one row; a personal profile hidden by the flag yields an empty
            // cursor.
            c = builder.query( database.getReadableDatabase(), columns, byIdWhere,
                    new String[] { uri.getLastPathSegment() }, null, null, null, "1" );
            break;
        }
        case LOGO_IDENTIFIER: {
            builder.setTables( "profile LEFT JOIN assets ON profile_logo=asset_id" );
            final String[] columns = { "profile_logo",
                    "profile_logo_position",
                    "asset_name" };
            ensureDatabase();
            c = builder.query( database.getReadableDatabase(), columns, byIdWhere,
                    new String[] { uri.getLastPathSegment() }, null, null, null, "1" );
            break;
        }
        default:
            throw new IllegalArgumentException( "Unsupported URI: " + uri );
        }

        // Cursors watch the exact request URI.
        c.setNotificationUri( getContext().getContentResolver(), uri );
        return c;
    }

    @Override
    public Uri insert( Uri uri, ContentValues values ) {
        // Writes are refused for every URI, including ones the matcher recognizes.
        throw new IllegalArgumentException( "Unsupported URI: " + uri );
    }

    @Override
    public int delete( Uri uri, String selection, String[] selectionArgs ) {
        throw new IllegalArgumentException( "Unsupported URI: " + uri );
    }

    @Override
    public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs ) {
        throw new IllegalArgumentException( "Unsupported URI: " + uri );
    }

}
