/*
 * Read-only content provider that exposes the collection database through three URI shapes: all
 * collections, one collection by id, and one collection's items. The collection queries join
 * collections with their non-removed items, and the item query joins items with their assets; the
 * all-collections query is grouped by collection id. Each returned cursor carries a notification
 * URI, so observers registered on that URI or an ancestor of it see changes. Insert, delete and
 * update always throw.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class CollectionProvider extends DatabaseContentProvider {
	
	private static final String AUTHORITY = "evleno.collection" + ".schneider.release";
	private static final Uri BASE_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/");
	
	/**
	 * Match codes: 1 is the base URI with no path, 2 is a numeric id, 3 is an id followed by
	 * /items; anything else is NO_MATCH.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
		URI_MATCHER.addURI(AUTHORITY, null, 1);
		URI_MATCHER.addURI(AUTHORITY, "#", 2);
		URI_MATCHER.addURI(AUTHORITY, "#/items", 3);
	}	
	
	public static final Uri getBaseUri() {
		return BASE_URI;
	}

	public static final Uri getCollectionItemsUri(final long collectionId) {
		// Id 42 gives the base URI followed by 42/items, which the matcher maps to code 3.
		return BASE_URI.buildUpon()
			.appendPath(String.valueOf(collectionId))
			.appendEncodedPath("items")
			.build();
	}
	
	public static final Uri getCollectionUri(final long collectionId) {
		return BASE_URI.buildUpon()
			.appendPath(String.valueOf(collectionId))
			.build();
	}
	
	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case 1:
			// The list URIs report a directory type and a single collection reports an item type,
			// each followed by the authority.
			return "vnd.android.cursor.dir/" + AUTHORITY;
		case 2:
			return "vnd.android.cursor.item/" + AUTHORITY;
		case 3:
			return "vnd.android.cursor.dir/" + AUTHORITY;
		default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		final Cursor cursor;
		switch (URI_MATCHER.match(uri)) {
		case 1:
			builder.setTables("collection col LEFT JOIN collection_item coli ON (col._id=coli.coli_collection_id AND coli_status<>'removed' ) ");
			ensureDatabase();
			// Grouping by col._id collapses the left join with items into one row per collection.
			cursor = builder.query(database.getReadableDatabase(), CollectionMapper.projection, selection, selectionArgs, "col._id", null, sortOrder, null);
			break;
		case 2:	
			builder.setTables("collection col LEFT JOIN collection_item coli ON (col._id=coli.coli_collection_id AND coli_status<>'removed' ) ");
			// The id is the first path segment. It is parsed as a long so that only a number
			// reaches the WHERE clause, and a value too large for a long throws
			// NumberFormatException.
			builder.appendWhere("col._id=" + Long.parseLong(uri.getPathSegments().get(0)));
			ensureDatabase();
			cursor = builder.query(database.getReadableDatabase(), CollectionMapper.projection, selection, selectionArgs, null, null, sortOrder, null);
			break;
		case 3:
			// Items are joined to assets by asset id, so items without an asset still appear with
			// null asset columns. The removed-status condition sits in the collection join, not in
			// WHERE, so callers filter out removed items themselves, as the loaders do with their
			// selection.
			builder.setTables("collection_item coli LEFT JOIN assets a ON coli_asset_id=asset_id LEFT JOIN collection ON (collection._id=coli.coli_collection_id AND coli_status<>'removed' ) ");
			builder.appendWhere("coli_collection_id=" + Long.parseLong(uri.getPathSegments().get(0)));
			ensureDatabase();
			cursor = builder.query(database.getReadableDatabase(), CollectionItemMapper.itemProjection, selection, selectionArgs, null, null, sortOrder, null);
			break;
		default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
        // Ties the cursor to the requested URI so that a change notified on it lets the cursor's
        // observers react.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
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
