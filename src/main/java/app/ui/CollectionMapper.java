/*
 * Maps a collection between a database row, a server JSON object and the Collection model, and
 * hands each nested item to CollectionItemMapper. Column and field names do not line up, for
 * example col_id holds the name field and col_created_at holds remoteId, but toContentValues and
 * fromCursor use the same pairing, so a row round trip restores every written field. toJson builds
 * the change-set entry for a collection and, when its items status is "updated", the entries for
 * all its items.
 */
package app.ui;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.content.collections.model.Collection;
import com.evleno.content.collections.model.CollectionItem;

import java.util.Iterator;

public final class CollectionMapper {
    /**
     * The query needs the item table aliased coli, and since COUNT(coli._id) is an aggregate it
     * must group rows per collection to give each collection its item count.
     */
    public static final String[] projection = {
            "col._id",
            "col_id",
            "col_name",
            "col_position",
            "col_version",
            "col_status",
            "col_items_version",
            "col_items_status",
            "col_items_updated_at",
            "col_created_at",
            "col_updated_at",
            "COUNT(coli._id) AS col_calc_count_items",
            "col_id"};

    /**
     * Writes every mapped field except id, externalId, sharedFlag and the items.
     */
    public static final ContentValues toContentValues(Collection collection) {
        ContentValues v = new ContentValues();

        v.put("col_id", collection.name);
        v.put("col_name", collection.displayName);
        v.put("col_position", collection.itemCount);
        v.put("col_version", collection.ownerType);
        v.put("col_status", collection.status);

        v.put("col_items_version", collection.version);
        v.put("col_items_status", collection.syncStatus);
        v.put("col_items_updated_at", collection.createdAt);

        v.put("col_created_at", collection.remoteId);
        v.put("col_updated_at", collection.localId);

        return v;
    }

    public static final void fromCursor(Collection collection, Cursor cursor) {
        collection.id = CursorUtils.getLong(cursor, "_id");
        collection.name = CursorUtils.getString(cursor, "col_id");
        collection.displayName = CursorUtils.getString(cursor, "col_name");
        collection.itemCount = CursorUtils.getInt(cursor, "col_position");
        collection.ownerType = CursorUtils.getInt(cursor, "col_version");
        collection.status = CursorUtils.getString(cursor, "col_status");

        collection.version = CursorUtils.getInt(cursor, "col_items_version");
        collection.syncStatus = CursorUtils.getString(cursor, "col_items_status");
        collection.createdAt = CursorUtils.getLong(cursor, "col_items_updated_at");

        collection.remoteId = CursorUtils.getLong(cursor, "col_created_at");
        collection.localId = CursorUtils.getLong(cursor, "col_updated_at");

        // The computed item count from the projection lands in sharedFlag, which toContentValues
        // never writes back.
        collection.sharedFlag = CursorUtils.getInt(cursor, "col_calc_count_items");
    }

    /**
     * itemCount is stored as given; the change-set parser passes the collection's index in the
     * response array.
     */
    public static final Collection fromJson(JsonObject collection, int itemCount) {
        Collection newCollection = new Collection();

        newCollection.name = JsonFields.getString(collection, "id");
        newCollection.displayName = JsonFields.getString(collection, "name");
        newCollection.itemCount = itemCount;

        newCollection.ownerType = JsonFields.getInt(collection, "version", 0);
        newCollection.externalId = JsonFields.getString(collection, "externalId");
        newCollection.status = JsonFields.getString(collection, "status");

        newCollection.version = JsonFields.getInt(collection, "itemsVersion", 0);
        newCollection.syncStatus = JsonFields.getString(collection, "itemsStatus");
        newCollection.createdAt = UnreadSummary.parseDate(JsonFields.getString(collection, "itemsUpdatedAt"));

        newCollection.remoteId = UnreadSummary.parseDate(JsonFields.getString(collection, "createdAt"));
        newCollection.localId = UnreadSummary.parseDate(JsonFields.getString(collection, "updatedAt"));

        // Items arrive nested as an object whose own "items" key holds the array; each item gets
        // its index there as its position, so the first has position 0. If "items" is missing or
        // not an object, the collection gets no items.
        if (collection.has("items") && collection.get("items").isJsonObject()) {
            JsonArray items = collection.getAsJsonObject("items").getAsJsonArray("items");

            if (items.size() > 0) {
                int index = 0;
                Iterator it = items.iterator();
                while (it.hasNext()) {
                    JsonObject item = ((JsonElement) it.next()).getAsJsonObject();
                    CollectionItem newItem = CollectionItemMapper.fromJson(item, index);

                    newCollection.getItems().add(newItem);

                    index++;
                }
            }
        }

        return newCollection;
    }

    /**
     * Updates the collection before writing it: an empty name with status "updated" becomes
     * "added", and an added collection has ownerType and version reset to 0. The status must be
     * non-null, and syncStatus too unless the status is removed, since a switch on a null String
     * throws NullPointerException.
     */
    public static JsonObject toJson(Collection collection) {
        if (TextHelper.isEmpty(collection.name) && "updated".equals(collection.status)) {
            collection.status = "added";
        }

        if ("added".equals(collection.status)) {
            collection.ownerType = 0;
            collection.version = 0;
        }

        JsonObject root = new JsonObject();

        if (collection.name != null && collection.name.length() != 0) {
            root.addProperty("id", collection.name);
        } else {
            root.add("id", null);
        }

        // ownerType fills the JSON "version" key, and 0 is sent as null.
        if (collection.ownerType == 0) {
            root.add("version", null);
        } else {
            root.addProperty("version", collection.ownerType);
        }

        boolean sync = true;

        // Added and updated entries send status, name and itemsVersion, with added also sending
        // its _id as externalId; removed clears sync and falls through to add itemsVersion;
        // unchanged sends only itemsVersion. Any other status adds nothing here and leaves sync
        // true.
        switch (collection.status) {
            case "added":
                if (collection.version == 0) {
                    root.add("itemsVersion", null);
                } else {
                    root.addProperty("itemsVersion", collection.version);
                }
                root.addProperty("externalId", String.valueOf(collection.id));
                root.addProperty("status", collection.status);
                root.addProperty("name", collection.displayName);
                break;
            case "updated":
                root.addProperty("itemsVersion", collection.version);
                root.addProperty("status", collection.status);
                root.addProperty("name", collection.displayName);
                break;
            case "removed":
                sync = false;
                root.addProperty("status", collection.status);
            case "unchanged":
                root.addProperty("itemsVersion", collection.version);
                break;
        }

        if (sync) {
            // With items status "updated", every item is written through
            // CollectionItemMapper.toJson, which may change an item's status and version as it
            // goes; any other items status sends no items.
            switch (collection.syncStatus) {
                case "updated":
                    root.addProperty("itemsStatus", collection.syncStatus);

                    JsonArray items = new JsonArray();

                    Iterator it = collection.getItems().iterator();
                    while (it.hasNext()) {
                        CollectionItem item = (CollectionItem) it.next();
                        items.add(CollectionItemMapper.toJson(item));
                    }

                    root.add("items", items);
                    break;
                case "unchanged":
                default:
                    break;
            }
        }

        return root;
    }
}
