/*
 * Coordinates local edits to the personal channel tree with background syncing. A lazily created
 * singleton owns a SyncTimestamps store, an UploadController and a main-looper SyncHandler. Each
 * public edit method hands a DatabaseAsyncTask for a reorder, rename, move or delete to the
 * default executor. The task changes structure rows in a transaction and notifies observers of the
 * affected collection, and on success calls beginUpdate. beginUpdate records when an upload first
 * became needed and posts a debounced UPDATE message, on which SyncHandler asks canSyncNow whether
 * to sync or only save.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.segment.analytics.Properties;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.enums.SPChannelNodeType;
import com.evleno.model.SPChannelNode;
import com.evleno.personalcontent.controllers.ImportController;
import com.evleno.storage.PathManager;

import de.greenrobot.event.EventBusException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PersonalContentControl implements PersonalContentStore {

    /**
     * Created by the first getInstance and dropped by resetInstance; both methods are synchronized
     * on the class, so concurrent callers share one instance.
     */
    private static PersonalContentStore instance;

    public static synchronized PersonalContentStore getInstance() {
        if (instance == null) {
            instance = new PersonalContentControl();
        }
        return instance;
    }

    /**
     * Resets this singleton.
     */
    public static synchronized void resetInstance() {
        // Unregistering first stops the bus from delivering import events to the dropped instance;
        // the next getInstance builds a new one that registers again.
        if (instance != null) {
            EventBus.getDefault().unregister(instance);
        }
        instance = null;
    }

    /**
     * Bound to the main looper, so UPDATE messages are handled on the UI thread whichever thread
     * calls beginUpdate.
     */
    private final Handler handler = new SyncHandler(this, Looper.getMainLooper());

    private Context context;

    /**
     * Holds the persisted times this class reads and writes: the ignore-conflicts deadline, the
     * last known server date and the time an upload first became needed.
     */
    private final SyncTimestamps syncTimestamps;

    /**
     * Package-private so SyncHandler can schedule pending uploads through it.
     */
    UploadController uploadController;

    private PersonalContentControl() {
        context = MainApplication.getInstance().getApplicationContext();
        uploadController = new UploadController(this.context);
        syncTimestamps = new GetAnnouncementApiCall.SettingsStore(this.context, SessionManager.getInstance()).getPersonalContentSettings();

        // Register with the event bus to receive import events.
        try {
            // If registration throws, the error is only logged and construction continues, leaving
            // this instance without import events.
            EventBus.getDefault().register(this, true);
        } catch (EventBusException busEx) {
            Logger.info("Bus", busEx.getMessage(), busEx);
        }
    }

    /**
     * Returns whether the user is logged in and syncing is enabled for them.
     */
    @Override
    public final boolean isEmpty() {
        // True only when a user is logged in and their personalContentEnabled flag is set; the
        // flag is read only after the login check passes.
        return SessionManager.getInstance().isLoggedIn()
            && SessionManager.getInstance().getUserInfo().featureFlags.personalContentEnabled;
    }

    @Override
    public final UploadController getCursor() {
        return uploadController;
    }

    final boolean canSyncNow() {
        // A sync needs all of these: a logged-in user, the feature flag, no running sync job, the
        // current time at or past the ignore-conflicts deadline, and a network connection. The
        // NetworkHelper is created lazily in a shared static field and reused by later calls.
        if (SessionManager.getInstance().isLoggedIn()
                && SessionManager.getInstance().getUserInfo().featureFlags.personalContentEnabled
                && !SyncPersonalContentJob.isRunning()
                && System.currentTimeMillis() >= syncTimestamps.getIgnoreConflictsUntil()) {
            if (NetworkHelper.instance == null) {
                NetworkHelper.instance = new NetworkHelper(context);
            }
            if (NetworkHelper.instance.isOnline()) {
                return true;
            }
        }
        return false;
    }

    /** Schedules a sync when syncing is currently possible. */
    @Override
    public final void reset() {
        // When canSyncNow is false, nothing is scheduled and no retry is queued here.
        if (canSyncNow()) {
            SyncPersonalContentJob.schedule("sync", true);
        }
    }

    @Override
    public final void flush() {
        // Moves the deadline 1800000 ms (30 minutes) ahead, so a call at time T makes canSyncNow
        // return false until T + 1800000, unless clearAll removes the deadline first.
        syncTimestamps.setIgnoreConflictsUntil(System.currentTimeMillis() + 1800000L);
    }

    @Override
    public final void clearAll() {
        syncTimestamps.clearIgnoreConflictsUntil();
    }

    @Override
    public final void removeById(long timestamp) {
        syncTimestamps.setLastKnownServerDate(timestamp);
    }

    @Override
    public final long getLastUpdated() {
        return syncTimestamps.getLastKnownServerDate();
    }

    @Override
    public final void beginUpdate() {
        // A stored 0 means no change is pending, so only the first change after endUpdate records
        // a time; later calls keep the earliest one, which countItems returns.
        if (syncTimestamps.getUploadNeededSince() == 0) {
            syncTimestamps.setUploadNeededSince(System.currentTimeMillis());
        }
        // Removing any queued UPDATE before posting debounces the requests: calls at 0, 200 and
        // 400 ms produce a single UPDATE at about 900 ms.
        handler.removeMessages(SyncHandler.UPDATE);
        handler.sendEmptyMessageDelayed(SyncHandler.UPDATE, 500);
    }

    @Override
    public final void endUpdate() {
        // Clears the pending-change time, so the next beginUpdate records a new one.
        syncTimestamps.clearUploadNeededSince();
    }

    class ReorderNodesTask extends DatabaseAsyncTask {

        private final Uri parentUri;

        private final String[] orderedNames;

        ReorderNodesTask(final Uri parentUri, final String[] orderedNames) {
            super(PersonalContentControl.this.context);
            this.parentUri = parentUri;
            this.orderedNames = orderedNames;
        }

        @Override
        public final Object runInTransaction(final SQLiteDatabase database, final Object[] params) {
            // One ContentValues object is reused, because only s_sortorder changes between the
            // updates.
            ContentValues cvs = new ContentValues();

            // Sort orders are the array positions, so the names {"b", "a"} give b order 0 and a
            // order 1.
            int i = 0;

            for (String name : orderedNames) {
                cvs.put("s_sortorder", i);

                // Each child row is found by an exact s_uri match on parent + '/' + name. A name
                // with no matching row updates nothing but still uses up its index.
                String treat = parentUri.toString() + File.separatorChar + name;

                database.update(
                        "structure",
                        cvs,
                        "s_uri=?",
                        new String[] { treat }
                );
                i++;
            }

            database.setTransactionSuccessful();

            try {
                // The parent URI is URL-encoded into one path segment under COLLECTION_URI, the
                // same key the other tasks use when they notify a collection.
                context.getContentResolver().notifyChange(
                        Uri.withAppendedPath(
                                StructureProvider.COLLECTION_URI,
                                URLEncoder.encode(parentUri.toString(), "UTF-8")
                        ),
                        null
                );
            } catch (UnsupportedEncodingException e) {
                Logger.error("PersonalContentControl", e.getMessage(), e);
            }

            // Every path through this method returns TRUE, so onPostExecute starts beginUpdate
            // after each reorder.
            return Boolean.TRUE;
        }

        @Override
        protected final void onPostExecute(final Object result) {
            Boolean success = (Boolean) result;
            if (success != null && success) {
                beginUpdate();
            }
        }

    }

    class RenameNodeTask extends DatabaseAsyncTask {

        private final String uri;

        private final String name;

        RenameNodeTask(final String uri, final String name) {
            super(PersonalContentControl.this.context);
            this.uri = uri;
            this.name = name;
        }

        @Override
        public final Object runInTransaction(final SQLiteDatabase database, final Object[] params) {
            ContentValues cvs = new ContentValues();

            cvs.put("s_name", name);
            database.update(
                    "structure",
                    cvs,
                    "s_uri=?",
                    new String[]{ uri }
            );

            database.setTransactionSuccessful();
            String strUri = uri;
            int iLastSlash = strUri.lastIndexOf("/");
            if(iLastSlash >= 0) {
                strUri = strUri.substring(0, iLastSlash);
            }
            try {
                context.getContentResolver().notifyChange(
                        Uri.withAppendedPath(
                                StructureProvider.COLLECTION_URI,
                                URLEncoder.encode(strUri, "UTF-8")
                        ),
                        null
                );
            } catch (UnsupportedEncodingException e) { }

            return Boolean.TRUE;
        }

        @Override
        protected final void onPostExecute(final Object result) {
            Boolean success = (Boolean) result;
            if (success != null && success) {
                beginUpdate();
            }
        }

    }

    class MoveNodeTask extends DatabaseAsyncTask {

        private final Uri sourceUri;

        private final Uri targetParentUri;

        private MoveNodeTask(final Uri sourceUri, final Uri targetParentUri) {
            super(PersonalContentControl.this.context);
            this.sourceUri = sourceUri;
            this.targetParentUri = targetParentUri;
        }

        @Override
        public final Object runInTransaction(final SQLiteDatabase database, final Object[] params) {

            return moveNodeRows(database);
        }

        @Override
        protected final void onPostExecute(final Object result) {
            final Boolean success = (Boolean) result;
            if (success != null && success) {
                beginUpdate();
            }
        }

        /**
         * Moves a node from the source parent to the target, while updating the remaining entries in the old parent and the new parent.
         */
        private Boolean moveNodeRows(final SQLiteDatabase database) {
            // The value getNextSortOrder returns for the target becomes the moved row's sort
            // order.
            final int destinationSort = EventDispatcher.getNextSortOrder(database, targetParentUri.toString());

            // The node keeps its last segment under the new parent, so moving ".../a/b" to ".../c"
            // gives ".../c/b".
            final Uri newUri = Uri.withAppendedPath(targetParentUri, sourceUri.getLastPathSegment());

            final ContentValues cvs = new ContentValues();
            cvs.put("s_uri", newUri.toString());
            cvs.put("s_parent", targetParentUri.toString());
            cvs.put("s_sortorder", destinationSort);

            final String oldUri = sourceUri.toString();

            // Update the parent and uri of this direct row to the new values.
            final int affectedRows = database.update(
                    "structure",
                    cvs,
                    "s_uri=?",
                    new String[]{ oldUri }
            );

            final String newUriString = newUri.toString();

            // Update all other rows if the uri and parent begin with the old URI, to use the new URI.
            final String replaceUriSql = "UPDATE structure SET s_uri=replace(s_uri, ? , ? ) , s_parent=replace(s_parent, ? , ? ) "
                    +" WHERE s_uri LIKE ? ESCAPE '\\'";

            // The LIKE pattern, with oldUri's wildcards escaped, matches only rows below the moved
            // node (oldUri + "/%"). replace() then rewrites oldUri in both columns, so ".../a/b/x"
            // with parent ".../a/b" becomes ".../c/b/x" with parent ".../c/b".
            database.execSQL(
                    replaceUriSql,
                    new String[] {
                            oldUri,
                            newUriString,
                            oldUri,
                            newUriString,
                            NavUtils.escapeLike(oldUri) + "/%"
                    }
            );

            // Calculate the actual parent from the old URI.
            String sourceOldParent;
            // The old parent is oldUri up to its last '/', the same rule RenameNodeTask uses; it
            // is taken from the string because the row now holds the new values.
            int i = oldUri.lastIndexOf("/");
            if(i >= 0) {
                sourceOldParent = oldUri.substring(0, i);
            } else {
                sourceOldParent = oldUri;
            }
            // Renumbering runs only when the direct row existed. For each child of a parent,
            // s_sortorder becomes the count of siblings whose order compares lower. The *1.0 makes
            // that comparison numeric even for values stored as text, and siblings with equal
            // orders get equal numbers.
            if (affectedRows > 0) {
                // Update the sort order for the old parent and new parent.
                final String updateSortOrderSql = "UPDATE structure SET s_sortorder = "+
                        "(select count(*) from structure s where s.s_parent=? and " +
                        "(s.s_sortorder*1.0) < (structure.s_sortorder*1.0))"
                        + "WHERE s_parent=?";
                for(final String parent : new String[] { sourceOldParent, targetParentUri.toString()}) {
                    database.execSQL(
                            updateSortOrderSql,
                            new String[] {
                                    parent,
                                    parent
                            }
                    );
                }
            }

            // The transaction is marked successful before notifying; an encoding failure during
            // notification is ignored, and the task still returns TRUE.
            database.setTransactionSuccessful();
            // Notify the list adapter of the changes.
            try {
                // Both the old and the new parent collections are notified.
                context.getContentResolver().notifyChange(
                        Uri.withAppendedPath(
                                StructureProvider.COLLECTION_URI,
                                URLEncoder.encode(sourceOldParent, "UTF-8")
                        ),
                        null
                );
                context.getContentResolver().notifyChange(
                        Uri.withAppendedPath(
                                StructureProvider.COLLECTION_URI,
                                URLEncoder.encode(targetParentUri.toString(), "UTF-8")
                        ),
                        null
                );

            } catch (UnsupportedEncodingException descNotSupported) {

            }

            return Boolean.TRUE;
        }
    }

    final class DeleteNodesTask extends DatabaseAsyncTask {

        DeleteNodesTask() {
            super(PersonalContentControl.this.context);
        }

        @Override
        public final Object runInTransaction(final SQLiteDatabase database, final Object[] params) {
            // params is the SPChannelNode array that saveChannelNode passes in.
            return deleteNodes(database, (SPChannelNode[]) params);
        }

        @Override
        protected final void onPostExecute(final Object result) {
            Boolean success = (Boolean) result;
            if (success != null && success) {
                beginUpdate();
            }
        }

        private Boolean deleteNodes(final SQLiteDatabase database, final SPChannelNode... nodes) {
            // Only the last node's parent collection is notified; an empty array deletes and
            // notifies nothing but still returns true.
            SPChannelNode lastNode = null;
            for (SPChannelNode node : nodes) {
                deleteNodeRows(database, node);

                lastNode = node;
            }
            database.setTransactionSuccessful();
            if (lastNode != null) {
                try {
                    context.getContentResolver().notifyChange(
                            Uri.withAppendedPath(
                                    StructureProvider.COLLECTION_URI,
                                    URLEncoder.encode(lastNode.getParent(), "UTF-8")
                            ),
                            null
                    );

                } catch (UnsupportedEncodingException descNotSupported) {

                }
            }
            return true;
        }

        /**
         * Deletes this node and, for a collection, the nodes below it.
         */
        private void deleteNodeRows(final SQLiteDatabase database, final SPChannelNode node) {
            final String entryId = node.getUri();

            // For each node, the structure row goes first, then the personal asset row, the
            // fileuploads row if there is an upload id, the local folder named by the node id, and
            // the cached preview.
            database.delete(
                     "structure",
                     "s_uri=?",
                     new String[]{ entryId }
                     );
            // delete the asset
            if(node.getAsset().isPersonal()) {
                // Only personal assets lose their assets row; the row of a non-personal asset is
                // left in place.
                database.delete("assets", "asset_id=?", new String[] { node.getAsset().getId() });
            }
            if(!TextUtils.isEmpty(node.getUploadId())) {
                database.delete("fileuploads", "fu_id=?", new String[] { node.getUploadId() });
            }
            // File should be removed (personal files)
            PathManager pathMan = SessionManager.getInstance().getPathManager();
            final String filePath = pathMan.personalContentPath
                    + File.separatorChar
                    + node.getId();
            FileUtils.deleteRecursively(new File(filePath), false);

            final String thumbnailPath = pathMan.getAssetViewPath(node.getAsset());
            // Evicts the preview image, whose cache key is derived from the asset view path, from
            // the image loader's cache.
            AppState.getInstance().getImageLoader().removeFromCache(ThumbnailIcons.previewFileName(thumbnailPath));

            // In the case that this is a collection, need to loop through the rows and delete them too.
            if (SPChannelNodeType.collection.name().equals(node.getType())) {
                Cursor cursor = null;
                try {
                    // Children are read through the content resolver by the encoded collection
                    // URI, not through this transaction's database handle. Each child is passed to
                    // a recursive call, so nested collections are removed depth-first.
                    cursor = context.getContentResolver().query(
                         Uri.withAppendedPath(StructureProvider.COLLECTION_URI, URLEncoder.encode(node.getUri(), "UTF-8")),
                            null, null, null, null
                    );
                    CollectionCursorModel ccm = new CollectionCursorModel(cursor);
                    while (cursor.moveToNext()) {
                        SPChannelNode subNode = new SPChannelNode(cursor, ccm);
                        deleteNodeRows(database, subNode);
                    }

                } catch (UnsupportedEncodingException descNotSupported) {
                    // Safe to ignore.

                } finally {
                    // Runs on every path, including when encoding fails and the cursor is still
                    // null.
                    CursorUtils.closeQuietly(cursor);
                }
            }
        }
    }

    public void onEventMainThread(ImportController.AddFolderSucceededEvent event) {
        final Properties p = new Properties();
        // isSubFolder is the inverse of the event's isRootFolder flag.
        p.put("isSubFolder", Boolean.valueOf(!event.isRootFolder));
        SpAnalytics.track("Created MyChannel Folder", p);
        beginUpdate();
    }

    public void onEventMainThread(ImportController.FileImportedSucceededEvent event) {
        // Unlike the folder case, a file import also schedules pending uploads at once, not only
        // through the debounced UPDATE.
        beginUpdate();
        uploadController.schedulePendingUploads();
    }

    @Override
    public void saveChannelNode(final SPChannelNode node) {
        // Runs the delete task for this one node on the default executor and returns before the
        // rows are removed.
        AsyncTaskExecutors.executeDefault(new DeleteNodesTask(), new SPChannelNode[]{ node });
    }

    @Override
    public void copyUri(final Uri sourceUri, final Uri targetParentUri) {
        // Runs MoveNodeTask, which rewrites the node's URI, parent and sort order under
        // targetParentUri.
        AsyncTaskExecutors.executeDefault(new MoveNodeTask(sourceUri, targetParentUri), new Void[0]);
    }

    @Override
    public void deleteByUri(final Uri parentUri, final String[] orderList) {
        // Runs ReorderNodesTask, which gives each name in orderList the sort order of its index
        // under parentUri.
        AsyncTaskExecutors.executeDefault(new ReorderNodesTask(parentUri, orderList), new Void[0]);
    }

    @Override
    public void saveValue(final String uri, final String newName) {
        // Runs RenameNodeTask, which sets s_name on the row whose s_uri equals uri.
        AsyncTaskExecutors.executeDefault(new RenameNodeTask(uri, newName), new Void[0]);
    }

    @Override
    public final long countItems() {
        // Returns the time beginUpdate recorded for the first pending change, which endUpdate
        // clears.
        return syncTimestamps.getUploadNeededSince();
    }

}
