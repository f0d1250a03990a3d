/*
 * Orders collection items by delegating to CollectionItem.compareByAssetAndPage; the stateless
 * shared INSTANCE serves every caller.
 */
package app.ui;

import com.evleno.content.collections.model.CollectionItem;

import java.util.Comparator;

public final class CollectionItemComparator implements Comparator<CollectionItem> {

	public static final CollectionItemComparator INSTANCE = new CollectionItemComparator();
	
	public int compare(CollectionItem ci1, CollectionItem ci2) {
		return CollectionItem.compareByAssetAndPage(ci1, ci2);
	}
}
