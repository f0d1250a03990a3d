/*
 * A read-only content provider over the showcase report tables. Static helpers build the content
 * URIs. The UriMatcher maps each URI shape to a numeric code. query turns each code into a table
 * or join plus a where clause on an id taken from the path. getType sorts the codes into list and
 * single-row MIME types, and insert, delete and update reject every URI. Each query branch calls
 * ensureDatabase, reads through getReadableDatabase, and registers the requested URI for change
 * notification on the returned cursor.
 */
package app.ui;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class ReportProvider extends DatabaseContentProvider {

    /**
     * Shared by getType and query, and filled once in the static block below.
     */
    private static final UriMatcher uriMatcher;

    /**
     * Used to build contentUri and as the suffix of both MIME types returned by getType.
     */
    private static final String authority = "evleno.showcase.report" + ".schneider.release";

    private static final Uri contentUri = Uri.parse("content://" + authority + "/");

    private static final Uri shareUri = Uri.withAppendedPath(contentUri, "share");

    static {
        // With NO_MATCH, an unknown URI makes match return -1. That reaches the default branch of
        // getType and query, which throws IllegalArgumentException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // A null path matches the bare root URI (code 1), which lists rows of showcase_reports.
        uriMatcher.addURI(authority, null, 1);
        // In the "#/..." patterns the leading number is a report id, which query reads from path
        // segment 0.
        uriMatcher.addURI(authority, "#/shares", 2);
        uriMatcher.addURI(authority, "#/assets", 3);
        uriMatcher.addURI(authority, "#/activities", 4);
        uriMatcher.addURI(authority, "#/recipients", 12);
        uriMatcher.addURI(authority, "#/report", 5);
        // Codes are not numbered in path order. Both getType and query switch on these numbers, so
        // a new pattern needs a case in each.
        uriMatcher.addURI(authority, "asset/#", 11);

        // In the share/, asset/ and pageentries/ patterns the id follows a fixed word, so query
        // reads it from path segment 1.
        uriMatcher.addURI(authority, "share/#", 9);
        // '*' matches any text in one segment, so code 10 accepts a non-numeric id.
        uriMatcher.addURI(authority, "shareEvleno/*", 10);
        uriMatcher.addURI(authority, "share/#/report", 7);
        uriMatcher.addURI(authority, "share/#/activities", 8);

        uriMatcher.addURI(authority, "pageentries/#", 6);
    }

    public static final Uri getContentUri() {
        return contentUri;
    }

    public static final Uri getSharesUri(long id) {
        return contentUri.buildUpon()
                         .appendEncodedPath(String.valueOf(id))
                         .appendPath("shares")
                         .build();
    }
    
    /**
     * The id is appended as already encoded. query reads it back with getLastPathSegment, which
     * returns the decoded text.
     */
    public static final Uri getShareEvlenoUri(String id) {
        return contentUri.buildUpon()
                         .appendPath("shareEvleno")
                         .appendEncodedPath(id)
                         .build();
    }

    /**
     * share/<id> matches code 9, which returns a single showcase_share_reports row.
     */
    public static final Uri getShareUri(long id) {
        return contentUri.buildUpon()
                         .appendPath("share")
                         .appendEncodedPath(String.valueOf(id))
                         .build();
    }

    /**
     * <id>/assets matches code 3, the assets of that report.
     */
    public static final Uri getAssetsUri(long id) {
        return contentUri.buildUpon()
                         .appendEncodedPath(String.valueOf(id))
                         .appendPath("assets")
                         .build();
    }

    /**
     * asset/<id> matches code 11, which returns one asset report row joined with its asset data.
     */
    public static final Uri getAssetUri(long id) {
        return contentUri.buildUpon()
                         .appendPath("asset")
                         .appendEncodedPath(String.valueOf(id))
                         .build();
    }

    /**
     * <id>/report matches code 5, the report's asset reports that have no share.
     */
    public static final Uri getReportUri(long id) {
        return contentUri.buildUpon()
                         .appendEncodedPath(String.valueOf(id))
                         .appendPath("report")
                         .build();
    }

    /**
     * <id>/activities matches code 4, the activity entries of that report.
     */
    public static final Uri getActivitiesUri(long id) {
        return contentUri.buildUpon()
                         .appendEncodedPath(String.valueOf(id))
                         .appendPath("activities")
                         .build();
    }

    /**
     * <id>/recipients matches code 12.
     */
    public static final Uri getRecipientsUri(long id) {
        return contentUri.buildUpon()
                         .appendEncodedPath(String.valueOf(id))
                         .appendPath("recipients")
                         .build();
    }

    /**
     * pageentries/<id> matches code 6. query filters it by sarpe_showcase_asset_report_id.
     */
    public static final Uri getPageEntriesUri(long id) {
        return contentUri.buildUpon()
                         .appendPath("pageentries")
                         .appendEncodedPath(String.valueOf(id))
                         .build();
    }

    public static final Uri getShareReportUri(long shareId) {
        // Built on shareUri, giving share/<shareId>/report, which matches code 7.
        return shareUri.buildUpon()
                       .appendEncodedPath(String.valueOf(shareId))
                       .appendPath("report")
                       .build();
    }

    public static final Uri getShareActivitiesUri(long shareId) {
        // Built on shareUri, giving share/<shareId>/activities, which matches code 8.
        return shareUri.buildUpon()
                       .appendEncodedPath(String.valueOf(shareId))
                       .appendPath("activities")
                       .build();
    }

    @Override
    public String getType(Uri uri) {
        // List-type URIs get the dir MIME type. The three URIs that address one row by id or text
        // (codes 9, 10 and 11) get the item type.
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 12:
                return "vnd.android.cursor.dir/" + authority;
            case 9:
            case 10:
            case 11:
                return "vnd.android.cursor.item/" + authority;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cursor;

        // A new builder is made for each call, so tables and where clauses never carry over
        // between queries.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        long id;

        // SQLiteQueryBuilder combines the clause added with appendWhere with the caller's
        // selection using AND, so callers can narrow a result but not widen it.
        switch (uriMatcher.match(uri)) {
            case 1:
                queryBuilder.setTables("showcase_reports");

                ensureDatabase();

                cursor = queryBuilder.query(
                        database.getReadableDatabase(),
                        null, selection, selectionArgs, null, null, sortOrder, null);
                break;
            case 2:
                queryBuilder.setTables("showcase_share_reports");

                // '#' in the pattern ensures digits, so for 12/shares the id is 12. A number too
                // large for a long still throws NumberFormatException.
                id = Long.parseLong(uri.getPathSegments().get(0));
                queryBuilder.appendWhere("ssr_showcase_report_id=" + id);

                ensureDatabase();

                cursor = queryBuilder.query(
                        database.getReadableDatabase(),
                        null, selection, selectionArgs, null, null, sortOrder, null);
                break;
            case 3:
                queryBuilder.setTables("showcase_assets");

                id = Long.parseLong(uri.getPathSegments().get(0));
                queryBuilder.appendWhere("sa_showcase_report_id=" + id);

                ensureDatabase();

                cursor = queryBuilder.query(
                        database.getReadableDatabase(),
                        null, selection, selectionArgs, null, null, sortOrder, null);
                break;
            case 4:
                // Joins each activity report with its entries. A left join on the asset's id then
                // adds the matching showcase asset, and entries without one keep null asset
                // columns.
                queryBuilder.setTables("showcase_activity_report scar" +
                                               " JOIN showcase_activity_report_entry scare" +
                                               " ON scar._id=scare_showcase_activity_report_id" +
                                               " LEFT JOIN showcase_assets sa" +
                                               " ON scare_showcase_asset_evleno_id=sa_evleno_id");

                id = Long.parseLong(uri.getPathSegments().get(0));
                queryBuilder.appendWhere("scar_showcase_report_id=" + id);

                ensureDatabase();

                cursor = queryBuilder.query(
                        database.getReadableDatabase(),
                        ShowcaseActivityReportEntryMapper.columns, selection, selectionArgs, null, null, sortOrder, null);
                break;
            case 5:
                // Goes from report to showcase assets to asset reports, then left-joins a local
                // asset whose asset_id equals sa_asset_id or starts with it plus a dot. For
                // example, sa_asset_id A1 matches A1 and A1.2 but not A10.
                queryBuilder.setTables("showcase_reports sr" +
                                               " JOIN showcase_assets sa" +
                                               " ON sa_showcase_report_id=sr._id" +
                                               " JOIN showcase_asset_report sar" +
                                               " ON sar_showcase_asset_id=sa._id" +
                                               " LEFT JOIN assets a" +
                                               " ON ( asset_id = sa_asset_id" +
                                               " OR asset_id LIKE sa_asset_id || '.%') ");

                id = Long.parseLong(uri.getPathSegments().get(0));
                // Share id -1 keeps only the report's own asset reports and leaves out rows that
                // belong to a share.
                queryBuilder.appendWhere("sr._id=" + id + " AND sar_showcase_share_id=-1");
                ensureDatabase();

                cursor = queryBuilder.query(
                        database.getReadableDatabase(),
                        ShowcaseAssetReportMapper.columns, selection, selectionArgs, null, null, sortOrder, null);
                break;
            case 6:
                queryBuilder.setTables("showcase_asset_report_pageentry");

                // For pageentries/<id> the id is segment 1, because segment 0 is the fixed word.
                id = Long.parseLong(uri.getPathSegments().get(1));
                queryBuilder.appendWhere("sarpe_showcase_asset_report_id=" + id);

                ensureDatabase();

                cursor = queryBuilder.query(
                        database.getReadableDatabase(),
                        null, selection, selectionArgs, null, null, sortOrder, null);

                break;
            case 11:
                // Same join as code 5 without the report table, so a single asset report can be
                // read by its own _id.
                queryBuilder.setTables("showcase_asset_report sar" +
                                               " JOIN showcase_assets sa" +
                                               " ON sar_showcase_asset_id=sa._id" +
                                               " LEFT JOIN assets a" +
                                               " ON ( asset_id = sa_asset_id" +
                                               " OR asset_id LIKE sa_asset_id || '.%') ");

                id = Long.parseLong(uri.getPathSegments().get(1));
                // Restricted to that row when it has no share (share id -1). A share-bound row
                // with this id returns nothing.
                queryBuilder.appendWhere("sar._id=" + id + " AND sar_showcase_share_id=-1");
                ensureDatabase();

                cursor = queryBuilder.query(
                        database.getReadableDatabase(),
                        ShowcaseAssetReportMapper.columns, selection, selectionArgs, null, null, sortOrder, null);
                break;
            case 7:
                queryBuilder.setTables("showcase_reports sr" +
                                               " JOIN showcase_assets sa" +
                                               " ON sa_showcase_report_id=sr._id" +
                                               " JOIN showcase_asset_report sar" +
                                               " ON sar_showcase_asset_id=sa._id" +
                                               " LEFT JOIN assets a" +
                                               " ON ( asset_id = sa_asset_id" +
                                               " OR asset_id LIKE sa_asset_id || '.%') ");

                id = Long.parseLong(uri.getPathSegments().get(1));
                // Filters by share id alone. The report id is not part of this URI.
                queryBuilder.appendWhere("sar_showcase_share_id=" + id);
                ensureDatabase();

                cursor = queryBuilder.query(
                        database.getReadableDatabase(),
                        ShowcaseAssetReportMapper.columns, selection, selectionArgs, null, null, sortOrder, null);
                break;
            case 8:
                queryBuilder.setTables("showcase_activity_report scar" +
                                               " JOIN showcase_activity_report_entry scare" +
                                               " ON scar._id=scare_showcase_activity_report_id" +
                                               " LEFT JOIN showcase_assets sa" +
                                               " ON scare_showcase_asset_evleno_id=sa_evleno_id");

                id = Long.parseLong(uri.getPathSegments().get(1));
                // Activity entries of one share, using the same join as code 4.
                queryBuilder.appendWhere("scar_showcase_share_id=" + id);

                ensureDatabase();

                cursor = queryBuilder.query(
                        database.getReadableDatabase(),
                        ShowcaseActivityReportEntryMapper.columns, selection, selectionArgs, null, null, sortOrder, null);
                break;


            case 9:
                queryBuilder.setTables("showcase_share_reports");

                id = Long.parseLong(uri.getPathSegments().get(1));
                // Matches the _id of the share report row given after share/.
                queryBuilder.appendWhere("_id=" + id);

                ensureDatabase();

                cursor = queryBuilder.query(
                        database.getReadableDatabase(),
                        null, selection, selectionArgs, null, null, sortOrder, null);
                break;

            case 10:
                queryBuilder.setTables("showcase_share_reports");

                String evlenoId = uri.getLastPathSegment();
                // appendWhereEscapeString quotes and escapes the text id. For example, ab'c
                // becomes ssr_evleno_id= 'ab''c'.
                queryBuilder.appendWhere("ssr_evleno_id= ");
                queryBuilder.appendWhereEscapeString(evlenoId);

                ensureDatabase();

                cursor = queryBuilder.query(
                        database.getReadableDatabase(),
                        null, selection, selectionArgs, null, null, sortOrder, null);
                break;
            case 12:
                queryBuilder.setTables("showcase_recipients");

                id = Long.parseLong(uri.getPathSegments().get(0));
                queryBuilder.appendWhere("sre_showcase_report_id=" + id);

                ensureDatabase();

                cursor = queryBuilder.query(
                        database.getReadableDatabase(),
                        null, selection, selectionArgs, null, null, sortOrder, null);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Registers the requested URI on the cursor, so a change notification for that URI lets
        // observers reload.
        cursor.setNotificationUri(getContext()
                                          .getContentResolver(), uri);

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // This provider has no write path. Every insert throws, as do delete and update below.
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }
}
