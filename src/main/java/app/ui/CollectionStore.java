/*
 * Keeps the local collection and collection_item tables in line with a sync result, and reads
 * collections back through the content provider. syncCollections runs as one transaction: it may
 * first wipe both tables, then applies each collection's added, updated or removed status and then
 * its items' statuses, and finally deletes rows not named in the result, orphaned items and rows
 * marked removed. The id sets gathered during the walk feed that final prune, and the private
 * helpers resolve internal row ids from a col_id or an evleno id. A change notification on the
 * provider's base URI goes out only after the transaction is marked successful and something
 * changed.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.evleno.content.collections.model.Collection;
import com.evleno.content.collections.model.CollectionItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class CollectionStore extends BaseCollectionController {
    /**
     * Hold the col_id values and item evleno ids seen during sync; when something changed, rows
     * whose ids are absent from these sets are pruned at the end of syncCollections.
     */
    private HashSet<String> collectionIds = new HashSet();
    private HashSet<String> itemIds = new HashSet();

    public CollectionStore(Context context) {
        super(context);
    }

    /**
     * Passing true for updated forces a full refresh: both tables are emptied first, and the call
     * reports a change even when the validator's status is not updated. An exception is logged and
     * ends the transaction without marking it successful, so its writes are rolled back.
     */
    public final boolean syncCollections(ContentPickerValidator contentPickerValidator, boolean updated) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        boolean collectionsUpdated = false;
        try {
            if (updated) {
                collectionsUpdated = true;
                db.delete("collection", null, null);
                db.delete("collection_item", null, null);
            }
            // Only the status updated carries collections to apply; any other status goes straight
            // to the cleanup deletes below.
            String syncStatus = contentPickerValidator.status;
            switch (syncStatus) {
                case "updated" :
                    collectionsUpdated = true;
                    Iterator it = contentPickerValidator.collections.iterator();
                    int collectionPosition = 0;
                    while (it.hasNext()) {
                        Collection collection = (Collection) it.next();
                        long collectionId;
                        ContentValues cv;
                        this.collectionIds.add(collection.name);
                        // The running index is stored in itemCount, which the updated branch
                        // writes to col_position, so positions follow the order of the result: the
                        // first collection gets 0, the next 1.
                        collection.itemCount = collectionPosition++;
                        String collectionStatus = collection.status;
                        String itemStatus = collection.syncStatus;
                        // Both statuses are captured above and reset here, so every row written
                        // below is stored as unchanged.
                        collection.status = "unchanged";
                        collection.syncStatus = "unchanged";
                        switch (collectionStatus) {
                            case "added" :
                                // An external id that parses becomes the row id, and one that
                                // fails to parse gives -1 so the name lookup decides. For example,
                                // external id abc with name fav finds the row whose col_id is fav,
                                // say _id 7, and updates it; if no such row exists, the lookup
                                // returns -1 and a new row is inserted.
                                if (!StringUtils.isEmpty(collection.externalId)) {
                                    try {
                                        collection.id = Long.parseLong(collection.externalId);
                                    } catch (NumberFormatException e) {
                                        collection.id = -1;
                                    }
                                }
                                collectionId = collection.id;
                                if (collectionId < 0 && !StringUtils.isEmpty(collection.name)) {
                                    collectionId = findCollectionId(db, collection.name);
                                }
                                if (collectionId == -1) {
                                    collectionId = db.insert("collection", null, CollectionMapper.toContentValues(collection));
                                } else {
                                    // An update that hits no row, such as one with a stale id,
                                    // falls back to an insert so the collection is still written.
                                    if (db.update("collection", CollectionMapper.toContentValues(collection), "_id=?", new String[]{String.valueOf(collectionId)}) == 0) {
                                        collectionId = db.insert("collection", null, CollectionMapper.toContentValues(collection));
                                    }
                                }
                                collection.id = collectionId;
                                break;
                            // Writes by col_id rather than by _id; if no row has this col_id,
                            // nothing changes.
                            case "updated" :
                                cv = new ContentValues();
                                cv.put("col_id", collection.name);
                                cv.put("col_name", collection.displayName);
                                cv.put("col_position", collection.itemCount);
                                cv.put("col_version", collection.ownerType);
                                cv.put("col_status", collection.status);
                                cv.put("col_items_version", collection.version);
                                cv.put("col_items_status", collection.syncStatus);
                                cv.put("col_updated_at", collection.localId);
                                db.update("collection", cv, "col_id=?", new String[]{collection.name});
                                break;
                            case "removed" :
                                // Items are deleted first, then the collection row, both by
                                // internal id; a name with no row deletes nothing.
                                collectionId = findCollectionId(db, collection.name);
                                if (collectionId > -1) {
                                    db.delete("collection_item", "coli_collection_id=?", new String[]{String.valueOf(collectionId)});
                                    db.delete("collection", "_id=?", new String[]{String.valueOf(collectionId)});
                                    break;
                                }
                                break;
                            default :
                                break;
                        }
                        // Looked up again by col_id so items attach to the row that now holds this
                        // collection, including a row inserted just above; after a removal this
                        // gives -1.
                        collectionId = findCollectionId(db, collection.name);
                        switch (itemStatus) {
                            case "updated" :
                                ContentValues values = new ContentValues();
                                // Records the items version and uses createdAt as the items update
                                // time; col_items_status receives unchanged because of the reset
                                // above.
                                values.put("col_items_version", collection.version);
                                values.put("col_items_status", collection.syncStatus);
                                values.put("col_items_updated_at", collection.createdAt);
                                db.update("collection", values, "col_id=?", new String[]{collection.name});
                                int itemPosition = 0;
                                for (CollectionItem item : collection.getItems()) {
                                    // Only non-null ids are kept, because the prune below matches
                                    // on coli_evlenoId.
                                    if (item.getEvlenoId() != null) {
                                        this.itemIds.add(item.getEvlenoId());
                                    }
                                    // Items are renumbered in result order from 0, and each item's
                                    // status is reset before the item is saved.
                                    item.setPosition(itemPosition++);
                                    String itemState = item.getStatus();
                                    item.setStatus("unchanged");
                                    switch (itemState) {
                                        case "added" :
                                            if (!StringUtils.isEmpty(item.getExternalId())) {
                                                try {
                                                    item.setId(Long.parseLong(item.getExternalId()));
                                                } catch (NumberFormatException e) {
                                                    item.setId(-1);
                                                }
                                            }
                                            saveItem(db, collectionId, item);
                                            break;
                                        case "updated" :
                                            saveItem(db, collectionId, item);
                                            break;
                                        case "removed" :
                                            if (item.getEvlenoId() != null) {
                                                db.delete("collection_item", "coli_evlenoId=?", new String[]{item.getEvlenoId()});
                                            }
                                            break;
                                        // An unchanged item only gets its new position, matched by
                                        // its evleno id.
                                        case "unchanged" :
                                            ContentValues cvItem = new ContentValues();
                                            cvItem.put("coli_position", Integer.valueOf(item.getPosition()));
                                            if (item.getEvlenoId() != null) {
                                                db.update("collection_item", cvItem, "coli_evlenoId=?", new String[]{item.getEvlenoId()});
                                            }
                                            break;
                                        default :
                                            break;
                                    }
                                }
                                break;
                            case "unchanged" :
                                // The items of a collection whose items did not change are read
                                // from the table and kept, so the prune by evleno id does not
                                // delete them.
                                this.itemIds.addAll(getItemEvlenoIds(db, collectionId));
                                break;
                            default :
                                break;
                        }
                    }
                    break;
                default :
                    break;
            }
            // Rows still marked removed are deleted whether or not anything changed.
            db.delete("collection", "col_status = 'removed'", null);
            db.delete("collection_item", "coli_status = 'removed'", null);
            if (collectionsUpdated) {
                // The NOT IN prunes run only after a change and only with a non-empty set, so an
                // empty set never wipes a table here. Ids are quoted into the SQL after escaping:
                // for example, fav and o'k give a list holding 'fav' and 'o''k'.
                if (!this.collectionIds.isEmpty()) {
                    db.delete("collection", "col_id NOT IN ('" + StringUtils.join(escapeQuotes(this.collectionIds), "','") + "') ", null);
                }
                if (!this.itemIds.isEmpty()) {
                    db.delete("collection_item", "coli_evlenoId NOT IN ('" + StringUtils.join(escapeQuotes(this.itemIds), "','") + "') ", null);
                }
            }
            // Removes items whose collection row no longer exists, which covers collections
            // deleted or pruned above.
            db.delete("collection_item", "coli_collection_id NOT IN ( SELECT _id FROM collection)", null);
            renumberPositions(db);
            // Marks the writes to be committed when endTransaction runs in the finally block.
            db.setTransactionSuccessful();
            if (collectionsUpdated) {
                getContext().getContentResolver().notifyChange(CollectionProvider.getBaseUri(), null);
            }
        } catch (Exception e) {
            try {
                // If the crash reporter throws IllegalStateException, that is logged as a warning
                // so the error log below still runs.
                Crashlytics.logException(e);
            } catch (IllegalStateException crashlyticsError) {
                Logger.warning("SPC", crashlyticsError.getMessage(), crashlyticsError);
            }
            Logger.error("CDH", e.getMessage(), e);
        } finally {
            db.endTransaction();
        }
        return collectionsUpdated;
    }

    // Doubles single quotes so the ids can be placed inside a quoted SQL list.
    private static HashSet<String> escapeQuotes(HashSet<String> values) {
        HashSet<String> escaped = new HashSet<>();
        for (String value : values) {
            // For example, o'k becomes o''k, and a null entry stays null.
            escaped.add(value == null ? null : value.replace("'", "''"));
        }
        return escaped;
    }

    /**
     * Returns the _id of the row with this col_id, or -1 when none matches or the query fails;
     * col_id is unique, so at most one row can match.
     */
    private static long findCollectionId(SQLiteDatabase database, String collectionName) {
        try (Cursor cursor = database.query("collection", new String[]{"_id"}, "col_id=?", new String[]{collectionName}, null, null, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            Logger.error("CDH", "Error getting interal ID of collection", e);
        }
        return -1;
    }

    /**
     * Same rule as for collections: a negative id with a evleno id is looked up, -1 inserts, and
     * the final id is written back to the item.
     */
    private static void saveItem(SQLiteDatabase db, long collectionId, CollectionItem item) {
        long id = item.getId();
        if (id < 0 && !StringUtils.isEmpty(item.getEvlenoId())) {
            id = findItemId(db, item.getEvlenoId());
        }
        if (id == -1) {
            id = db.insert("collection_item", null, CollectionItemMapper.toContentValues(item, collectionId));
        } else {
            // Updates by _id under the given collection; if no row changes, the id was stale and a
            // new row is inserted instead.
            if (db.update("collection_item", CollectionItemMapper.toContentValues(item, collectionId), "_id=?", new String[]{String.valueOf(id)}) == 0) {
                id = db.insert("collection_item", null, CollectionItemMapper.toContentValues(item, collectionId));
            }
        }
        item.setId(id);
    }

    /**
     * Returns the _id of the first item row with this evleno id, or -1 when there is none, the
     * cursor is null or the query fails.
     */
    private static long findItemId(SQLiteDatabase database, String evlenoId) {
        try (Cursor cursor = database.query("collection_item", new String[]{"_id"}, "coli_evlenoId=?", new String[]{evlenoId}, null, null, null)) {
            if (cursor == null) {
                return -1;
            }
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            Logger.error("CDH", "Unable to get collection item ids", e);
        }
        return -1;
    }

    /**
     * Collects the non-null evleno ids of one collection's items; on a query error the ids read so
     * far are returned, and the cursor is closed in every case.
     */
    private static ArrayList<String> getItemEvlenoIds(SQLiteDatabase database, long collectionId) {
        ArrayList<String> ids = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = database.query("collection_item", new String[]{"coli_evlenoId"}, "coli_collection_id=?", new String[]{String.valueOf(collectionId)}, null, null, null);
            while (cursor.moveToNext()) {
                String evlenoId = cursor.getString(0);
                if (evlenoId != null) {
                    ids.add(evlenoId);
                }
            }
        } catch (Exception e) {
            Logger.error("CDH", "Error getting evleno IDs", e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return ids;
    }

    /**
     * Reads all collections through the provider, sorted by col_position; a failure, including a
     * null cursor, is logged and the list built so far is returned, which may be empty.
     */
    public final List<Collection> getCollections() {
        List<Collection> collections = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(CollectionProvider.getBaseUri(), null, null, null, "col_position");
            while (cursor.moveToNext()) {
                Collection collection = new Collection();
                CollectionMapper.fromCursor(collection, cursor);
                collections.add(collection);
            }
        } catch (Exception e) {
            Logger.error("CDH", "Unable to get collections from database", e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return collections;
    }
}
