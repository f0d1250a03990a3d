/*
 * Implements the collection repository on top of the base controller's database helpers. Write
 * methods cancel the previously scheduled sync job, change rows, notify the collection and base
 * URIs, then schedule a new sync job. The item writes make their changes in a transaction and
 * usually mark the collection updated. Deletions are soft: rows get the 'removed' status and stay
 * in place for sync to report. getCollectionByName and replaceItems join a transaction that is
 * already open, which lets duplicateCollection create a collection and copy its items as one unit.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.android.job.JobRequest;
import com.evleno.content.asset.annotations.AssetAnnotations;
import com.evleno.content.collections.model.Collection;
import com.evleno.content.collections.model.CollectionItem;
import com.evleno.content.collections.model.CollectionItemGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class CollectionController extends BaseCollectionController implements CollectionRepository {

    public CollectionController(Context context) {
        super(context);
    }

    // Schedules the job that pushes local collection changes to the server.
    private static void scheduleSyncJob() {
        JobRequest.Builder builder = AnnouncementSyncJob.buildNetworkJobRequest(AppJobCreator.getSyncCollectionsTag())
                .setExecutionWindow(AnnouncementSyncJob.getTimeoutMillis(), TimeUnit.DAYS.toMillis(7L));
        // When no sync is running, the new request replaces a pending job with the same tag. While
        // a sync runs, the current job is left in place and this one is added.
        builder.setUpdateCurrent(!CollectionSyncController.isSyncing());
        JobRequest request = builder.build();
        AnalyticsHub.getInstance().schedule(request);
        // The new job's id is stored here and read back through getRetryLimit at the start of each
        // write method, which cancels this job before scheduling the next one.
        AnnouncementSyncJob.setRetryLimit(request.getJobId());
    }

    @Override
    public final Collection getCollection(long collectionId) {
        return super.getCollection(collectionId);
    }

    @Override
    public final boolean renameCollection(long collectionId, String newName) {
        AnalyticsHub.getInstance().cancel(AnnouncementSyncJob.getRetryLimit());

        ContentValues values = new ContentValues();
        values.put("col_name", newName);
        // The 'updated' status is what sync checks to include this collection's rename in its
        // changeset.
        values.put("col_status", "updated");
        values.put("col_updated_at", System.currentTimeMillis());

        // No transaction is used and the row count is ignored, so the method returns true even
        // when no collection has this id.
        updateCollection(collectionId, values);

        notifyChange(CollectionProvider.getCollectionUri(collectionId));
        // Both the collection's own URI and the base URI are notified, so observers of either one
        // reload.
        notifyChange(CollectionProvider.getBaseUri());

        scheduleSyncJob();

        return true;
    }

    @Override
    public final boolean clearCollectionItems(long collectionId) {
        // Collects the ids of the non-removed items and soft-deletes them through removeItems. An
        // empty collection gives an empty array, for which removeItems returns false.
        ArrayList<CollectionItem> items = getCollectionItems(collectionId, false);

        long[] itemIds = new long[items.size()];
        for (int i = 0; i < items.size(); ++i) {
            itemIds[i] = items.get(i).getId();
        }
        return removeItems(collectionId, itemIds);
    }

    @Override
    public final boolean removeCollection(long collectionId) {
        AnalyticsHub.getInstance().cancel(AnnouncementSyncJob.getRetryLimit());

        ContentValues values = new ContentValues();
        // The row stays with status 'removed', so countCollections skips it, and sync still
        // reports it when it has a name.
        values.put("col_status", "removed");
        updateCollection(collectionId, values);

        notifyChange(CollectionProvider.getBaseUri());

        scheduleSyncJob();

        return true;
    }

    @Override
    public final Collection getCollectionByName(String name) {
        AnalyticsHub.getInstance().cancel(AnnouncementSyncJob.getRetryLimit());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // This method inserts a new collection. If a transaction is already open, as in
        // duplicateCollection, it joins that transaction; only the owner marks success and ends it.
        boolean transactionFlag = db.inTransaction();
        try {
            if (!transactionFlag) {
                db.beginTransaction();
            }

            Collection collection = new Collection();
            collection.displayName = name;
            collection.remoteId = System.currentTimeMillis();
            collection.localId = System.currentTimeMillis();
            // The new row starts as 'added', which sync treats as a change to upload.
            collection.status = "added";
            collection.syncStatus = "unchanged";
            // itemCount receives the count of non-removed collections taken before this insert,
            // e.g. 3 when three already exist.
            collection.itemCount = countCollections(db);

            // insert returns the new rowid, or -1 if it failed, and that value becomes
            // collection.id below.
            long id = db.insert("collection", null, CollectionMapper.toContentValues(collection));

            if (!transactionFlag) {
                db.setTransactionSuccessful();
            }

            collection.id = id;

            // When an outer transaction was joined, observers are notified and the job is
            // scheduled before that transaction commits.
            notifyChange(CollectionProvider.getBaseUri());

            scheduleSyncJob();

            return collection;
        } finally {
            if (!transactionFlag) {
                db.endTransaction();
            }
        }
    }

    @Override
    public final Collection duplicateCollection(long id, String newName) {
        AnalyticsHub.getInstance().cancel(AnnouncementSyncJob.getRetryLimit());

        Collection collection = getCollection(id);
        if (collection == null) {
            return null;
        }

        String name = newName;

        // When TextHelper.isEmpty reports newName empty, the name falls back to the source name
        // plus ' Copy', e.g. 'Trips' becomes 'Trips Copy'.
        if (TextHelper.isEmpty((CharSequence) newName)) {
            name = collection.displayName + " Copy";
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            // getCollectionByName and replaceItems join this transaction, so the new collection
            // and all its copied items commit together or not at all.
            db.beginTransaction();

            Collection newCollection = getCollectionByName(name);

            // Only non-removed items are copied, and they arrive in coli_position order.
            ArrayList<CollectionItem> items = getCollectionItems(id, false);

            boolean changed = false;

            for (CollectionItem item : items) {

                // Each copy carries the source item's asset, page, annotations and latest asset
                // id, with a fresh 'added' status and new timestamps.
                CollectionItem newItem = new CollectionItem();
                newItem.setInternalCollectionId(newCollection.id);
                newItem.setAsset(item.getAsset());
                newItem.setPage(item.getPage());
                newItem.setPosition(item.getPosition());
                newItem.setStatus("added");
                newItem.setCreatedAt(System.currentTimeMillis());
                newItem.setUpdatedAt(System.currentTimeMillis());
                newItem.setAnnotations(item.getAnnotations());
                newItem.setLatestAssetId(item.getLatestAssetId());
                ArrayList<CollectionItem> newItems = new ArrayList<>();
                newItems.add(newItem);
                // replaceItems appends at the new collection's max position plus one and
                // overwrites the position set above. The copies therefore keep the source order
                // but are renumbered.
                replaceItems(newCollection.id, newItems);
                changed = true;
            }

            // changed is true only when at least one item was copied.
            if (changed) {
                markCollectionUpdated(newCollection.id);
            }

            db.setTransactionSuccessful();

            notifyChange(CollectionProvider.getBaseUri());

            scheduleSyncJob();

            return newCollection;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public final boolean replaceItems(long collectionId, List<CollectionItem> items) {
        AnalyticsHub.getInstance().cancel(AnnouncementSyncJob.getRetryLimit());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean transactionFlag = db.inTransaction();
        try {
            if (!transactionFlag) {
                db.beginTransaction();
            }

            // New items go after the current last live item: with a max position of 4, two items
            // get positions 5 and 6. Each item's id is then replaced with the rowid that insert
            // returns.
            int position = getMaxPosition(db, collectionId) + 1;

            for (CollectionItem item : items) {
                item.setInternalCollectionId(collectionId);
                item.setPosition(position++);
                item.setId(db.insert("collection_item", null, CollectionItemMapper.toContentValues(item, collectionId)));
            }
            markCollectionUpdated(collectionId);
            // Only the call that opened the transaction commits it; inside duplicateCollection the
            // outer transaction decides.
            if (!transactionFlag) {
                db.setTransactionSuccessful();
            }

            notifyChange(CollectionProvider.getCollectionItemsUri(collectionId));
            notifyChange(CollectionProvider.getBaseUri());

            scheduleSyncJob();

            return true;
        } finally {
            if (!transactionFlag) {
                db.endTransaction();
            }
        }
    }

    @Override
    public final boolean removeItems(long collectionId, long[] itemIds) {
        // An empty id list returns false before the sync job is cancelled or anything is written.
        if (itemIds.length == 0) {
            return false;
        }

        AnalyticsHub.getInstance().cancel(AnnouncementSyncJob.getRetryLimit());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            for (long itemId : itemIds) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("coli_status", "removed");
                // Soft delete: the rows stay for sync, which reports removed items that have an
                // evlenoId.
                updateCollectionItem(itemId, contentValues);
            }

            // Renumbers the remaining items of the collection so positions stay contiguous.
            String sql = "UPDATE collection_item SET coli_position = (  SELECT COUNT(*) FROM collection_item cii WHERE cii.coli_collection_id=?  AND cii.coli_status<> 'removed' AND (cii.coli_position*1.0) < (collection_item.coli_position*1.0)  ) WHERE coli_collection_id=?";
            // Runs after all the status changes, so the count already leaves out the items just
            // removed; e.g. removing the item at position 1 of 0, 1, 2 leaves the others at 0 and
            // 1.
            db.execSQL(sql, new Object[]{collectionId, collectionId});
            markCollectionUpdated(collectionId);
            db.setTransactionSuccessful();

            notifyChange(CollectionProvider.getCollectionItemsUri(collectionId));
            notifyChange(CollectionProvider.getBaseUri());

            scheduleSyncJob();

        } finally {
            // If an exception skipped setTransactionSuccessful, endTransaction rolls back every
            // status change and the renumbering.
            db.endTransaction();
        }
        return true;
    }

    @Override
    public final boolean addAnnotations(long collectionId, long itemId, AssetAnnotations annotations) {

        AnalyticsHub.getInstance().cancel(AnnouncementSyncJob.getRetryLimit());

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("coli_status", "updated");
            // The annotations are stored as JSON text built by AssetAnnotationsJson and replace
            // any earlier annotations of the item.
            contentValues.put("coli_annotations", AssetAnnotationsJson.toAnnotationListJson(annotations));

            updateCollectionItem(itemId, contentValues);
            markCollectionUpdated(collectionId);

            db.setTransactionSuccessful();

            notifyChange(CollectionProvider.getCollectionItemsUri(collectionId));
            notifyChange(CollectionProvider.getBaseUri());

            scheduleSyncJob();

        } catch (Exception e) {
            // The exception is logged and rethrown. The finally block still ends the transaction,
            // which rolls back because success was never marked.
            Logger.warning("CollectionController", e.getMessage(), e);
            throw e;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    @Override
    public final boolean updateItem(CollectionItem item, boolean remove, int fromPage) {
        AnalyticsHub.getInstance().cancel(AnnouncementSyncJob.getRetryLimit());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long collectionId = item.getInternalCollectionId();
        long itemId = item.getId();
        try {
            db.beginTransaction();
            ContentValues contentValues = new ContentValues();

            // A fromPage of 0 or below leaves the annotations column untouched. Otherwise the
            // annotations are filtered by page, using 0 instead of fromPage when remove is true,
            // and a null result clears the column to an empty string.
            if (fromPage > 0) {
                AssetAnnotations annotations = CollectionDialogs.filterAnnotationsByPage(item, remove ? 0 : fromPage);
                if (annotations != null) {
                    contentValues.put("coli_annotations", AssetAnnotationsJson.toAnnotationListJson(annotations));
                } else {
                    contentValues.put("coli_annotations", "");
                }
            }
            // coli_asset_id is overwritten with the item's latest asset id.
            contentValues.put("coli_asset_id", item.getLatestAssetId());
            contentValues.put("coli_status", "updated");
            contentValues.put("coli_page", item.getPage());
            contentValues.put("coli_updated_at", System.currentTimeMillis());
            // The collection is stamped only when a row actually changed, so not when itemId
            // matches no row; observers are notified and the job is scheduled either way.
            if (updateCollectionItem(itemId, contentValues) > 0) {
                markCollectionUpdated(collectionId);
            }
            db.setTransactionSuccessful();

            notifyChange(CollectionProvider.getCollectionItemsUri(collectionId));
            notifyChange(CollectionProvider.getBaseUri());

            scheduleSyncJob();

        } finally {
            db.endTransaction();
        }
        return true;
    }

    @Override
    public final boolean addItems(long collectionId, long[] itemIds) {
        AnalyticsHub.getInstance().cancel(AnnouncementSyncJob.getRetryLimit());

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.beginTransaction();
            // Positions are reassigned 0, 1, 2 and so on in the order of itemIds, so ids {7, 3, 9}
            // get positions 0, 1 and 2. Ids not passed keep their old positions, and no status
            // changes.
            int position = 0;
            for (long itemId : itemIds) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("coli_position", position++);
                updateCollectionItem(itemId, contentValues);
            }
            markCollectionUpdated(collectionId);
            db.setTransactionSuccessful();

            notifyChange(CollectionProvider.getCollectionItemsUri(collectionId));
            notifyChange(CollectionProvider.getBaseUri());

            scheduleSyncJob();

        } finally {
            db.endTransaction();
        }
        return true;
    }

    @Override
    public final boolean setCollectionItem(long collectionId, CollectionItem collectionItem) {
        long itemId = collectionItem.getId();
        long[] itemIds;
        // The asset is asked for a locked range at the item's page plus one. When one exists,
        // every item grouped with this one is handled together; otherwise only this item is.
        if (collectionItem.getAsset().getLockedPagesRange(collectionItem.getPage() + 1) != null) {
            ArrayList<CollectionItem> items = new ArrayList<>();
            for (CollectionItem item : getCollectionItems(collectionId, false)) {
                if (item.getInternalCollectionId() == collectionId) {
                    items.add(item);
                }
            }
            // Groups the collection's live items and finds the group holding this item; when no
            // group holds it, only the item's own id is used.
            CollectionItemGroup group = CollectionItemGroup.findGroupContaining(CollectionItemGroup.groupItems(items), collectionItem);
            if (group != null) {
                // The array has room for the group's others plus one and is filled from
                // getItems().
                itemIds = new long[group.others.size() + 1];
                int i = 0;
                for (CollectionItem ci : group.getItems()) {
                    itemIds[i++] = ci.getId();
                }
            } else {
                itemIds = new long[]{itemId};
            }
        } else {
            itemIds = new long[1];
            itemIds[0] = itemId;
        }
        // All chosen ids go through removeItems, which soft-deletes them and renumbers the rest of
        // the collection.
        return removeItems(collectionId, itemIds);
    }
}
