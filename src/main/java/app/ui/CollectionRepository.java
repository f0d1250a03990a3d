/*
 * Declares the storage operations for collections and their items, with each collection addressed
 * by a long id. Most methods report success as a boolean, while getCollection, duplicateCollection
 * and getCollectionByName return a Collection. Items are passed either as arrays of long ids or as
 * CollectionItem objects, and annotations are attached per collection and item.
 */
package app.ui;

import com.evleno.content.asset.annotations.AssetAnnotations;
import com.evleno.content.collections.model.Collection;
import com.evleno.content.collections.model.CollectionItem;

import java.util.List;

public interface CollectionRepository {
    boolean addAnnotations(long collectionId, long itemId, AssetAnnotations annotations);

    boolean addItems(long collectionId, long[] itemIds);

    boolean clearCollectionItems(long collectionId);

    void close();

    Collection getCollection(long id);

    Collection duplicateCollection(long id, String newName);

    Collection getCollectionByName(String name);

    boolean removeCollection(long collectionId);

    boolean removeItems(long collectionId, long[] itemIds);

    boolean renameCollection(long collectionId, String name);

    boolean replaceItems(long collectionId, List<CollectionItem> items);

    boolean setCollectionItem(long collectionId, CollectionItem item);

    boolean updateItem(CollectionItem item, boolean flag, int index);
}
