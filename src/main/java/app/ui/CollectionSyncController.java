/*
 * Sends local collection changes to the server and refreshes items whose asset has a newer
 * version. sync walks the collections and items from CollectionStore and builds a JSON changeset
 * with a status, a version and, when something changed, the collections. It then hands the
 * changeset to the V3ApiClient as a PostCollectionsChangeSetCall. A static flag lets only one sync
 * run at a time across all instances, and CollectionController reads it when scheduling jobs.
 * refreshOutdatedItem looks up the latest asset's page count, clamps the item's page and saves the
 * item through CollectionController.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.content.collections.model.Collection;
import com.evleno.content.collections.model.CollectionItem;
import com.evleno.events.OnOutdatedCollectionItemClickedEvent;

import java.util.List;

import app.ui.EventBus;

public final class CollectionSyncController {

    private final SessionSource authProvider;
    private final Context context;
    private final V3ApiClient resultListener;
    private final CollectionStore collectionStore;
    /**
     * Shared by every instance. It is set under the class lock in sync and cleared in its finally
     * block, and it is volatile so isSyncing sees the current value without taking the lock.
     */
    private static volatile boolean syncing = false;

    public static boolean isSyncing() {
        return syncing;
    }

    public CollectionSyncController(Context context, SessionSource authProvider, V3ApiClient resultListener) {
        this.context = context;
        this.resultListener = resultListener;
        this.authProvider = authProvider;
        this.collectionStore = new CollectionStore(context);
    }

    public final boolean sync(boolean fullSync) {
        // The check and the set happen under one lock, so two concurrent calls cannot both start;
        // the second one returns false.
        synchronized (CollectionSyncController.class) {
            if (syncing) {
                // This return comes before the try, so the finally block does not clear the flag
                // of the sync that is already running.
                return false;
            }

            syncing = true;
        }
        try {
            AppStatePreferences settings = new GetAnnouncementApiCall.SettingsStore(context, authProvider).getLonelySettings();

            ContentPickerValidator changeSet;
            // A full sync sends a fresh changeset without walking the local data. Otherwise the
            // stored local version and the local changes are gathered.
            if (fullSync) {
                changeSet = new ContentPickerValidator();
            } else {
                changeSet = new ContentPickerValidator();
                // The changeset's itemCount field carries the local changeset version, which is
                // written below as 'version'.
                changeSet.itemCount = settings.getCollectionsChangesetLocalVersion();

                boolean anyChange = false;
                for (Collection collection : collectionStore.getCollections()) {
                    switch (collection.status) {
                        case "removed":
                            if (!TextHelper.isEmpty((CharSequence) collection.name)) {
                                anyChange = true;
                                break;
                            }
                            // never synced, nothing to report
                            continue;
                        case "added":
                        case "updated":
                            anyChange = true;
                            break;
                        case "unchanged":
                            break;
                    }

                    // A syncStatus of 'updated' counts as a change even when the collection's own
                    // status is unchanged.
                    if ("updated".equals(collection.syncStatus)) {
                        anyChange = true;
                    }

                    List<CollectionItem> items = collectionStore.getCollectionItems(collection.id, true);

                    for (CollectionItem item : items) {
                        switch (item.getStatus()) {
                            case "added":
                            case "updated":
                                anyChange = true;
                                // An added or updated item also sets its collection's syncStatus
                                // to 'updated' in the payload.
                                collection.syncStatus = "updated";
                                break;
                            case "removed":
                                if (!TextHelper.isEmpty((CharSequence) item.getEvlenoId())) {
                                    anyChange = true;
                                    break;
                                }
                                // never synced, nothing to report
                                continue;
                            case "unchanged":
                                break;
                        }
                        // Items that reach here, including removed ones that have an evlenoId, are
                        // attached to the collection for the payload.
                        collection.getItems().add(item);

                    }
                    // Every collection not skipped above is added, even unchanged ones, but they
                    // appear in the JSON only when the overall status is 'updated'.
                    changeSet.collections.add(collection);
                }

                changeSet.setStatus(anyChange ? "updated" : "unchanged");
            }

            JsonObject object = new JsonObject();
            object.addProperty("status", changeSet.status);
            // A version of 0 is sent as JSON null and any other value as a number, e.g. 12 gives
            // "version":12.
            if (changeSet.itemCount == 0) {
                object.add("version", null);
            } else {
                object.addProperty("version", changeSet.itemCount);
            }

            switch (changeSet.status) {
                case "updated":
                    JsonArray collections = new JsonArray();
                    for (Collection collection : changeSet.collections) {
                        collections.add(CollectionMapper.toJson(collection));
                    }
                    object.add("collections", collections);
                    break;
                case "unchanged":
                    break;
            }

            String body = object.toString();

            // The request receives the body, whether this is a full sync, and the full-reload flag
            // from settings.
            PostCollectionsChangeSetCall request = new PostCollectionsChangeSetCall(context, body, fullSync, settings.isCollectionChangesetFullReloadRequired());
            resultListener.execute(request);

        } catch (Exception e) {
            try {
                // Crashlytics logging can throw IllegalStateException. Catching it here means the
                // error is still logged and false is still returned.
                Crashlytics.logException(e);
            } catch (IllegalStateException crashlyticsError) {
                Logger.warning("SPC", crashlyticsError.getMessage(), crashlyticsError);
            }
            Logger.error("CollectionSyncController", e.getMessage(), e);
            return false;
        } finally {
            // Cleared after success or failure, so the next sync can start.
            syncing = false;
        }

        // true means the request was handed to the client, not that the server accepted it.
        return true;
    }

    public final CollectionItem refreshOutdatedItem(CollectionItem item) {

        String assetId = item.getLatestAssetId();
        // The page count comes from the first row that matches the latest asset id. No cursor or
        // no row leaves it at -1, and the method then returns null without changing the item.
        Cursor cursor = context.getContentResolver().query(StructureProvider.SLUG_URI, null, "asset_id = ?", new String[]{assetId}, null);
        int pageCount = -1;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                pageCount = cursor.getInt(cursor.getColumnIndex("asset_page_count"));
            }
            cursor.close();
        }

        if (pageCount == -1) {
            return null;
        }
        item.getAsset().setId(item.getLatestAssetId());
        item.setStatus("updated");
        boolean changePageWarning = false;
        int currentPage = item.getPage();
        // A page of -1 is left alone. A page past the end is clamped to the last page, e.g. page 7
        // with 5 pages becomes 4, and the clamp is flagged.
        if (currentPage != -1 && pageCount > 0 && currentPage >= pageCount) {
            item.setPage(pageCount - 1);
            changePageWarning = true;
        }

        // The flag is passed as updateItem's remove argument and pageCount as fromPage.
        // Annotations are therefore filtered by page 0 when the page was clamped, by pageCount
        // otherwise, and not at all when the asset has 0 pages.
        new CollectionController(context).updateItem(item, changePageWarning, pageCount);
        // Listeners are told through the event bus only after the item has been saved.
        EventBus.getDefault().post(new OnOutdatedCollectionItemClickedEvent(item));

        return item;
    }
}
