/*
 * Background job that either saves the user's personal channel as a JSON file or syncs it with the
 * server. schedule stores the action and a force flag in the job extras. onRunJob checks login and
 * the feature flag, then runs the action with the static running flag set. A sync builds the
 * channel from the database, writes the file, checks the remote copy's schema version and date,
 * and uploads it. Assets listed remotely but missing locally are then queued for download, unless
 * a channel upload or an import is running.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.personalcontent.events.SyncPersonalContentFailedEvent;
import com.evleno.personalcontent.exceptions.SyncPersonalContentFailedException;
import com.evleno.personalcontent.exceptions.UnsupportedSchemaVersionException;
import com.evleno.personalcontent.model.structure.MyChannel;
import com.evleno.personalcontent.service.PersonalChannelUploadJob;
import com.evleno.storage.PathManager;
import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public final class SyncPersonalContentJob extends AbstractJob {

    private static final String TAG = "SyncPersonalContentService";
    private static final String ACTION_SAVE_TO_FILE = "save_to_file";
    private static final String ACTION_SYNC = "sync";
    /**
     * Static, so one flag serves every instance in the process; onRunJob sets it for the length of
     * a run.
     */
    private static boolean running = false;

    public static boolean isRunning() {
        return SyncPersonalContentJob.running;
    }

    public static void schedule(String action, boolean force) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("ACTION", action);
        extras.putBoolean("FORCE", force);

        String tag = AppJobCreator.getSyncPersonalChannelTag();
        // startNow requests that the job run as soon as possible rather than within a delay
        // window.
        JobRequest request = new JobRequest.Builder(tag).startNow().setExtras(extras).build();
        AnalyticsHub.getInstance().schedule(request);
    }

    @Override
    public final Job.Result onRunJob(Job.Params job) {
        PersistableBundleCompat extras = job.getExtras();
        // Without a session or the feature flag, the job fails before it reads its action.
        if (!SessionManager.getInstance().isLoggedIn() || !SessionManager.getInstance().getUserInfo().featureFlags.personalContentEnabled) {
            return Job.Result.FAILURE;
        }

        if (!extras.containsKey("ACTION")) {
            return Job.Result.FAILURE;
        }

        final Object actionValue = extras.get("ACTION");
        final String action;
        // A non-string ACTION value falls back to saving to file; an unknown string reaches the
        // default case and fails.
        if (actionValue instanceof String) {
            action = (String) actionValue;
        } else {
            action = ACTION_SAVE_TO_FILE;
        }

        SyncPersonalContentJob.running = true;
        try {
            switch (action) {
                case SyncPersonalContentJob.ACTION_SYNC: {
                    // Count taken before syncing and compared afterward to detect local changes
                    // made during the sync.
                    final long modifiedDate = PersonalContentControl.getInstance().countItems();
                    final Object forceValue = extras.get("FORCE");
                    // A missing or non-boolean FORCE value means not forced.
                    this.sync(forceValue instanceof Boolean ? ((Boolean) forceValue).booleanValue() : false);

                    // Nothing changed locally while syncing
                    if (modifiedDate == PersonalContentControl.getInstance().countItems()) {
                        PersonalContentControl.getInstance().endUpdate();
                        PersonalContentControl.getInstance().clearAll();
                    }

                    // getDueAssetIds is only called here, so a running upload or import also skips
                    // its network request.
                    if (!PersonalChannelUploadJob.isRunning() && !ImportState.isImporting()) {
                        final HashSet<String> localIds = this.getLocalAssetIds();
                        // Each due id absent from the local provider gets one download request,
                        // tagged with request code 72, on the shared client's queue.
                        for (final String assetId : SyncPersonalContentJob.getDueAssetIds()) {
                            if (!localIds.contains(assetId)) {
                                final V3ApiClient client = V3ApiClient.Holder.instance;
                                final Request request = new AssetDownloadRequest(assetId);
                                request.requestCode = 72;
                                client.requestQueue.add(request);
                            }
                        }
                    }
                    break;
                }
                case SyncPersonalContentJob.ACTION_SAVE_TO_FILE:
                    SyncPersonalContentJob.writeJsonToFile(this.buildChannel().toJson());
                    break;
                default:
                    return Job.Result.FAILURE;
            }

            return Job.Result.SUCCESS;
        } catch (SyncPersonalContentFailedException e) {
            Logger.verbose(SyncPersonalContentJob.TAG, e.getMessage());

            // Only sync failures are broadcast, carrying their type so subscribers can tell the
            // cause apart: 1 for a date mismatch, 2 for an unsupported schema, 3 for everything
            // else.
            EventBus.getDefault().post(new SyncPersonalContentFailedEvent(e.getType()));

            return Job.Result.FAILURE;
        } catch (Exception e) {
            Logger.error(SyncPersonalContentJob.TAG, e.getMessage(), e);

            return Job.Result.FAILURE;
        } finally {
            // Runs on every exit, including the FAILURE return for an unknown action inside the
            // try.
            SyncPersonalContentJob.running = false;
        }
    }

    /**
     * Builds a fresh channel from the database on each call; both actions use it.
     */
    private MyChannel buildChannel() {
        final MyChannel channel = new MyChannel(SessionManager.getInstance().getPathManager());
        final Context context = getContext();
        channel.loadFromDatabase(context == null ? getContext() : context);
        return channel;
    }

    private static void writeJsonToFile(final JsonElement content) {
        final JsonObject data = new JsonObject();
        data.add("content", content);
        // Integer division by 1000, so 1500999 is stored as 1500. The upload response's date goes
        // the other way, multiplied by 1000.
        data.addProperty("date", PersonalContentControl.getInstance().countItems() / 1000L);
        final String json = data.toString();

        final PathManager pathManager = SessionManager.getInstance().getPathManager();
        // The file name is fixed, so every save targets the same path under the session's base
        // path.
        final File file = new File(pathManager.basePath + File.separatorChar + "JsonPersonalContent.json");
        FileUtils.writeToFile(json, file);
    }

    /**
     * Returns true only after a successful upload. Every failure becomes
     * SyncPersonalContentFailedException, so callers never see false.
     */
    private boolean sync(final boolean force) throws SyncPersonalContentFailedException {
        final MyChannel channel;

        try {
            channel = this.buildChannel();
        } catch (Exception e) {
            Logger.warning(SyncPersonalContentJob.TAG, e.getMessage(), e);

            throw new SyncPersonalContentFailedException(3);
        }

        final String data;

        try {
            final JsonObject json = channel.toJson();
            // The local file is written before any network call, so it is updated even when the
            // later steps fail.
            SyncPersonalContentJob.writeJsonToFile(json);
            data = json.toString();
        } catch (Exception e) {
            Logger.warning(SyncPersonalContentJob.TAG, e.getMessage(), e);

            throw new SyncPersonalContentFailedException(3);
        }

        try {
            final Request<MyChannel> request = new PersonalContentRequest();
            final MyChannel personalContent = V3ApiClient.Holder.instance.execute(request);

            // The highest remote schema version accepted is 2; version 3, for example, aborts with
            // type 2.
            if (personalContent.schemaVersion > 2) {
                throw new UnsupportedSchemaVersionException(
                    personalContent.schemaVersion,
                    2
                );
            }

            // Unless forced, the remote date must equal the local last-updated value; any
            // difference aborts with type 1 before the upload.
            if (!force && personalContent.date != PersonalContentControl.getInstance().getLastUpdated()) {
                // Neither handler below catches this exception type, so it leaves sync directly.
                throw new SyncPersonalContentFailedException(1);
            }
        } catch (UnsupportedSchemaVersionException e) {
            throw new SyncPersonalContentFailedException(2);
        } catch (VolleyError e) {
            HttpResponse httpResponse = e.networkResponse;
            // With no response there is no status to inspect, so this branch fails with type 3,
            // like any status other than 404.
            if (httpResponse != null) {
                switch (httpResponse.statusCode) {
                    case 404:
                        // Nothing stored remotely yet, continue with the upload
                        break;
                    default:
                        Logger.warning(SyncPersonalContentJob.TAG, e.getMessage(), e);

                        throw new SyncPersonalContentFailedException(3);
                }
            } else {
                Logger.warning(SyncPersonalContentJob.TAG, e.getMessage(), e);

                throw new SyncPersonalContentFailedException(3);
            }
        }

        try {
            final Request<JsonElement> request = new PersonalContentUploadRequest(data);
            final JsonElement response = V3ApiClient.Holder.instance.execute(request);
            Logger.debug(SyncPersonalContentJob.TAG, response.toString());

            final JsonObject params = response.getAsJsonObject();
            // The server's date is scaled by 1000 before removeById; a missing field gives 0.
            final long date = JsonFields.getLong(params, "date", 0L) * 1000L;
            PersonalContentControl.getInstance().removeById(date);

            return true;
        } catch (VolleyError e) {
            Logger.warning(SyncPersonalContentJob.TAG, e.getMessage(), e);

            throw new SyncPersonalContentFailedException(3);
        }
    }

    /**
     * Remote assets dated at or before the last update count as due. On any failure, the ids
     * collected so far are returned, possibly none.
     */
    private static ArrayList<String> getDueAssetIds() {
        final ArrayList<String> dueIds = new ArrayList<>();

        try {
            final Request<ArrayList<AssetItem>> request = new AssetsRequest();
            final ArrayList<AssetItem> remoteAssets = V3ApiClient.Holder.instance.execute(request);
            final long lastSyncDate = PersonalContentControl.getInstance().getLastUpdated();
            for (final AssetItem item : remoteAssets) {
                // With lastSyncDate 1000, an item dated 1000 is due and one dated 1001 is not.
                if (item.date <= lastSyncDate) {
                    dueIds.add(item.assetId);
                }
            }
        } catch (Exception e) {
            Logger.warning(SyncPersonalContentJob.TAG, e.getMessage(), e);
        }

        return dueIds;
    }

    /**
     * Collects asset ids from the personal content provider. If the query or iteration fails, a
     * partial or empty set comes back, and more assets then look missing and get queued for
     * download.
     */
    private HashSet<String> getLocalAssetIds() {
        final HashSet<String> localIds = new HashSet<>();
        Cursor cursor = null;

        try {
            final Context context = getContext();
            cursor = (context == null ? getContext() : context).getContentResolver().query(
                AssetProvider.personalUri,
                new String[]{"asset_id"},
                null,
                null,
                null
            );

            while (cursor.moveToNext()) {
                localIds.add(cursor.getString(0));
            }
        } catch (Exception e) {
            Logger.warning(SyncPersonalContentJob.TAG, e.getMessage(), e);
        } finally {
            // Runs even when the query throws, in which case cursor is still null.
            CursorUtils.closeQuietly(cursor);
        }

        return localIds;
    }
}
