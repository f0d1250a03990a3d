/*
 * Loads non-removed collections from the provider, either most recently updated first or by
 * case-insensitive name, and optionally filters them by a substring of the name. For each
 * collection it also loads up to four asset-bearing item groups through CollectionItemLoader and
 * adds their items to the collection, so the preview has an image source. The constructor watches
 * the provider's base URI and its descendants.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.evleno.content.collections.model.Collection;
import com.evleno.content.collections.model.CollectionItemGroup;

import java.util.List;

public final class CollectionListLoader extends ListLoader<Collection> {

	private final String searchText;
	/**
	 * Set to true in the constructor and not changed anywhere else in this class, so loadItems
	 * always sorts by recency.
	 */
	private boolean sortByRecent;
	
	public CollectionListLoader(final Context context, final String query) {
		super(context);
		this.searchText = query;
		sortByRecent = true;

		// register observers
		final Uri uri = CollectionProvider.getBaseUri();
		this.context.getContentResolver().registerContentObserver(uri, true, observer);
	}

	@Override
	public void loadItems(Context context, List<Collection> data) {
		loadCollections(context, data, sortByRecent, searchText);
	}

	public static void loadCollections(Context context, List<Collection> data, boolean sortByRecent, String searchText) {
		Cursor cursor = null;
		try {
			// Recency uses the later of the collection's own timestamp and its items' timestamp,
			// so a newer item timestamp can lift a collection above one whose own timestamp is
			// newer.
			final String sortOrder = sortByRecent ? "MAX(col_updated_at,col_items_updated_at) DESC" : "col_name COLLATE NOCASE";
			String selection = "col_status<>'removed'";
			String[] selectionArgs = null;
			if (!TextHelper.isEmpty(searchText)) {
				// search text is bound as an argument, not written into the SQL
				selection += " AND col_name LIKE ?";
				// A search for "trip" binds "%trip%", which matches any name containing it; any %
				// or _ inside the search text still acts as a LIKE wildcard.
				selectionArgs = new String[] { "%" + searchText + "%" };
			}
			cursor = context.getContentResolver().query(CollectionProvider.getBaseUri(), null, selection, selectionArgs, sortOrder);
			while (cursor.moveToNext()) {
				final Collection collection = new Collection();
				CollectionMapper.fromCursor(collection, cursor);
				// load the first item groups for the preview
				final Uri itemsUri = CollectionProvider.getCollectionItemsUri(collection.id);
				// The starting list is whatever items the mapper already placed on the collection;
				// loadItems appends the preview groups after them.
				final List<CollectionItemGroup> list = CollectionItemGroup.groupItems(collection.getItems());
				final boolean assetsOnly = true;
				CollectionItemLoader.loadItems(context, itemsUri, list, assetsOnly);
				collection.getItems().addAll(CollectionItemGroup.flattenItems(list));
				data.add(collection);
			}
		} catch (final IllegalStateException e) {
			try {
				Crashlytics.logException(e);
			} catch (final IllegalStateException e1) {
				Logger.warning("SPC", e1.getMessage(), e1);
			}
		} finally {
			CursorUtils.closeQuietly(cursor);
		}
	}
}
