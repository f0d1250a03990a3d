/*
 * Loads the non-removed items of one collection from the content provider in position order, maps
 * each row to a CollectionItem and groups the results into CollectionItemGroup entries. The
 * constructor registers the inherited observer on the collection's items URI and its descendants,
 * so changes there reach this loader. The static loadItems is also used by the collection list,
 * which asks only for asset-bearing groups to fill its previews.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.evleno.content.collections.model.CollectionItem;
import com.evleno.content.collections.model.CollectionItemGroup;

import java.util.ArrayList;
import java.util.List;

public final class CollectionItemLoader extends ListLoader<CollectionItemGroup> {

	private final Uri itemsUri;
	
	public CollectionItemLoader(final Context context, final long collectionId) {
		super(context);
		this.itemsUri = CollectionProvider.getCollectionItemsUri(collectionId);

		// register observers
		this.context.getContentResolver().registerContentObserver(itemsUri, true, observer);
	}

	@Override
	public void loadItems(Context context, List<CollectionItemGroup> data) {
		final boolean assetsOnly = false;
		loadItems(context, itemsUri, data, assetsOnly);
	}

	/**
	 * Appends to data rather than replacing its contents. If an IllegalStateException arises while
	 * rows are being read, it is reported to Crashlytics and nothing is added to data. The cursor
	 * is closed in every case.
	 */
	protected static void loadItems(final Context context, final Uri itemsUri, List<CollectionItemGroup> data, boolean assetsOnly) {
		final ArrayList<CollectionItem> buffer = new ArrayList<>();
		Cursor cursor = null;
		try {
			final String selection = "coli_status<>'removed'"
					+ (assetsOnly ? " AND asset_id IS NOT NULL" : "");
			final String sortOrder = "coli_position ASC";
			cursor = context.getContentResolver().query(itemsUri, null, selection, null, sortOrder);
			final AssetCursor assetCursor = new AssetCursor(cursor);
			while (cursor.moveToNext()) {
				final CollectionItem item = new CollectionItem();
				CollectionItemMapper.fromCursor(item, cursor, assetCursor);
				buffer.add(item);
			}
			final List<CollectionItemGroup> items = CollectionItemGroup.groupItems(buffer);
			// only a few groups are needed for a preview
			final int maxItems = assetsOnly ? 4 : 0;
			if (maxItems > 0) {
				for (int i = 0; i < maxItems && i < items.size(); ++i) {
					data.add(items.get(i));
				}
			} else {
				data.addAll(items);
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
