/*
 * Checks CollectionMapper.toJson, which builds one collection's entry in the change set. A
 * collection's local state decides the status, ids and version sent, and how its items map. A
 * collection with an empty name is sent as "added", with its local id as externalId and a null id
 * and version. A removed one carries its name as "id" and no items.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evleno.content.asset.model.Asset;
import com.evleno.content.collections.model.Collection;
import com.evleno.content.collections.model.CollectionItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The collection change set sent by CollectionSyncController: one entry per collection, built by CollectionMapper. */
@RunWith(RobolectricTestRunner.class)
public class CollectionChangeSetTest {

    /**
     * Builds an item for "asset-1" with the given local id, status and page; the latest asset id
     * is the same asset.
     */
    private static CollectionItem item(String status, long id, int page) {
        Asset asset = new Asset();
        asset.setId("asset-1");
        CollectionItem item = new CollectionItem();
        item.setAsset(asset);
        item.setLatestAssetId("asset-1");
        item.setId(id);
        item.setStatus(status);
        item.setPage(page);
        return item;
    }

    @Test
    public void unsyncedCollectionGoesOutAsAddedWithItsChangedItems() {
        Collection collection = new Collection();
        // The local id goes out as the string "12" in externalId.
        collection.id = 12;
        collection.name = "";              // no server id yet
        collection.displayName = "Deck";
        // Although its status is "updated", the collection goes out as "added" because it has no
        // server id.
        collection.status = "updated";
        collection.ownerType = 4;          // a version, dropped for an added collection
        collection.syncStatus = "updated";
        // Stored page 2 is expected as 3 in the JSON.
        collection.getItems().add(item("added", 5, 2));
        // NO_PAGE means the whole document and is expected as a JSON null page.
        CollectionItem synced = item("updated", 6, CollectionItem.NO_PAGE);
        // With an evleno id, the item is sent by "id" and has no externalId; the first item,
        // without one, goes by externalId.
        synced.setEvlenoId("ci-6");
        collection.getItems().add(synced);

        JsonObject json = CollectionMapper.toJson(collection);

        assertEquals("added", json.get("status").getAsString());
        assertTrue(json.get("id").isJsonNull());
        assertTrue(json.get("version").isJsonNull());
        assertEquals("12", json.get("externalId").getAsString());
        assertEquals("Deck", json.get("name").getAsString());
        assertEquals("updated", json.get("itemsStatus").getAsString());
        JsonArray items = json.getAsJsonArray("items");
        assertEquals(2, items.size());
        JsonObject added = items.get(0).getAsJsonObject();
        assertEquals("5", added.get("externalId").getAsString());
        assertEquals("asset-1", added.get("assetMobileApiId").getAsString());
        assertEquals(3, added.get("page").getAsInt());      // pages go out 1-based
        JsonObject wholeDocument = items.get(1).getAsJsonObject();
        assertEquals("ci-6", wholeDocument.get("id").getAsString());
        assertEquals("updated", wholeDocument.get("status").getAsString());
        assertFalse(wholeDocument.has("externalId"));
        assertTrue(wholeDocument.get("page").isJsonNull());
    }

    @Test
    public void removedCollectionSendsNoItems() {
        Collection collection = new Collection();
        // The name is the server id, sent as "id".
        collection.name = "c-1";
        collection.status = "removed";
        collection.syncStatus = "updated";
        // An added item is present, yet the removed collection must send no "items" key at all.
        collection.getItems().add(item("added", 5, 0));

        JsonObject json = CollectionMapper.toJson(collection);

        assertEquals("c-1", json.get("id").getAsString());
        assertEquals("removed", json.get("status").getAsString());
        assertFalse(json.has("items"));
    }
}
