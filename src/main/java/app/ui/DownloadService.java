/*
 * Background job that downloads one personal file item. requestDownload schedules a job carrying
 * the item id; onRunJob loads the structure row joined to its file upload row and fetches the
 * asset info. It then streams the file to a temporary path, moves it into place and hands the
 * result to promoteToAsset. Each status change is written to the fileuploads row, followed by a
 * change notification on the parent collection URI. The static running flag is true only while
 * onRunJob executes.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evleno.model.SPUserInfo;
import com.evleno.personalcontent.model.upload.FileUploadError;
import com.evleno.personalcontent.model.upload.FileUploadStatus;
import com.evleno.storage.PathManager;
import com.evleno.volley.VolleyError;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class DownloadService extends AbstractJob {

    /**
     * This flag is static, so all job instances share it. It is reset on every return path of
     * onRunJob, including the early returns inside the try, through the finally block.
     */
    private static boolean running = false;

    public static void cancelDownloads() {
        // Cancels by the same tag that requestDownload schedules with.
        AnalyticsHub.getInstance().cancelByTag(AppJobCreator.getDownloadPersonalContentTag());
    }

    public static boolean isRunning() {
        return running;
    }

    public static void requestDownload(String collectionItemId) {
        PersistableBundleCompat bundle = new PersistableBundleCompat();
        // This key must match the extra that onRunJob reads.
        bundle.putString("collection_item_id", collectionItemId);

        JobRequest request = new JobRequest.Builder(AppJobCreator.getDownloadPersonalContentTag())
                .startNow().setExtras(bundle).build();
        AnalyticsHub.getInstance().schedule(request);
    }

    @Override
    public final Job.Result onRunJob(Job.Params params) {
        // The result stays FAILURE unless the outer try reaches its end. A failure to open the
        // database or run the query therefore reports FAILURE.
        Job.Result result = Job.Result.FAILURE;
        Cursor cursor = null;
        running = true;
        Object extra = params.getExtras().get("collection_item_id");
        // A missing or non-String extra becomes "", which the check below rejects.
        String nodeId = extra instanceof String ? (String) extra : "";
        if (TextHelper.isEmpty(nodeId)) {
            running = false;
            return Job.Result.FAILURE;
        }
        try {
            // Validate extra params
            String channelNodeId = nodeId;
            if (TextUtils.isEmpty(channelNodeId)) {
                Logger.warning("DownloadService", "channel node id is null!");
                return Job.Result.FAILURE;
            }

            // Open database
            AppDatabaseHelper helper = DatabaseManager.getHelper(MainApplication.getInstance());
            SQLiteDatabase db = helper.getWritableDatabase();

            // Execute query
            cursor = db.query("structure JOIN fileuploads ON fu_id=s_upload_id", null, "s_id=?",
                    new String[]{channelNodeId}, null, null, null, "1");

            if (cursor == null) return Job.Result.FAILURE;

            boolean hasItem = cursor.moveToNext();

            // A node with no upload row is treated as success rather than failure.
            if (!hasItem) return Job.Result.SUCCESS;

            if (isCanceled()) {
                running = false;
                return Job.Result.FAILURE;
            }
            Logger.info("DownloadService", "Processing download item");

            PathManager pathManager = SessionManager.getSession().getPathManager();

            String assetId = CursorUtils.getString(cursor, "fu_asset_id");

            // Find the destination folder
            String fuId = CursorUtils.getString(cursor, "fu_id");
            Uri parent = Uri.parse(CursorUtils.getString(cursor, "s_parent"));
            String referenceName = CursorUtils.getString(cursor, "fu_filename");
            // The temp file sits in the same directory as the final file, so the later rename
            // stays within one folder. For example, "report.pdf" becomes "temp-report.pdf".
            String tempFileName = "temp-" + referenceName;

            // Build paths
            String downloadPath = pathManager.getPersonalFilePath(channelNodeId, FileInfo.getFileExtension(referenceName));
            String tempPath = new File(new File(downloadPath).getParentFile(), tempFileName).getPath();

            // Set current state of download
            updateStatus(db, fuId, FileUploadStatus.downloading, FileUploadError.noError, parent);

            try {
                // Load the asset.json
                Logger.info("DownloadService", "Get asset.json info");
                if (!SessionManager.getInstance().isLoggedIn()) {
                    // This is thrown into the inner catch, which marks the row downloadFailed.
                    throw new VolleyError("Not logged in!");
                }

                // The asset info is fetched synchronously, and its URL is the source of the
                // download.
                app.ui.Asset info = V3ApiClient.Holder.instance.execute(new AssetInfoRequest(assetId));

                // Get the actual files
                Logger.info("DownloadService", "Download the actual file");
                String url = info.getUrl();
                SPUserInfo userInfo = SessionManager.getSession().getUserInfo();
                OkHttpClient client = OkHttpUtils.getClient();

                // Prepare the builder
                Request.Builder requestBuilder = new Request.Builder().url(url);
                UnreadSummary.addRequestHeaders(userInfo, requestBuilder);

                // Add the session
                if (userInfo != null && !TextUtils.isEmpty(userInfo.apiKey)) {
                    requestBuilder.addHeader("EvlenoAuthorizationKey", userInfo.apiKey);
                }

                // Execute the request and save the file
                Call call = client.newCall(requestBuilder.build());
                Response response = call.execute();
                JsonCrmFieldsTask task = new JsonCrmFieldsTask(tempPath);
                // The task is built with the temp path and given the response, which saves the
                // body into the temp file.
                task.parse(response);

                // Move the file
                Logger.info("DownloadService", "Move the files");
                // The old file is deleted first because File.renameTo can fail when the
                // destination already exists.
                new File(downloadPath).delete();
                new File(tempPath).renameTo(new File(downloadPath));

                // Set download status
                updateStatus(db, fuId, FileUploadStatus.downloaded, FileUploadError.noError, parent);

                // Hand over control
                PersonalContentControl.getInstance().getCursor().promoteToAsset(db, channelNodeId, fuId, parent, info);
            } catch (Exception e) {
                // Any failure in the download steps removes the partial temp file and records
                // downloadFailed. Because execution then reaches the SUCCESS below, a failed
                // download is recorded in the database, not as a job failure.
                new File(tempPath).delete();
                updateStatus(db, fuId, FileUploadStatus.downloadFailed, FileUploadError.unknownError, parent);
                Logger.error("DownloadService", e.getMessage(), e);
            }
            result = Job.Result.SUCCESS;
        } catch (Exception e) {
            Logger.error("DownloadService", e.getMessage(), e);
        } finally {
            // Runs on every path, so the cursor is always closed and the running flag always
            // cleared.
            CursorUtils.closeQuietly(cursor);
            running = false;
        }
        return result;
    }

    private void updateStatus(SQLiteDatabase db, String fuId, FileUploadStatus status, FileUploadError error, Uri parent) {
        Logger.info(this.getClass().getSimpleName(), "Setting fileUploadStatus to " + status.name());
        // Set current download status
        ContentValues vals = new ContentValues();
        vals.put("fu_status", status.name());
        vals.put("fu_lastknown_error", error.getId());
        // Updates only the row whose fu_id matches, then notifies the parent collection.
        db.update("fileuploads", vals, "fu_id=?", new String[]{fuId});
        notifyUriChanged(parent);
    }

    private void notifyUriChanged(Uri uri) {
        try {
            Context context = getContext();
            if (context == null) context = getContext();
            context.getContentResolver().notifyChange(Uri.withAppendedPath(StructureProvider.COLLECTION_URI, URLEncoder.encode(uri.toString(), "UTF-8")), null, false);
        } catch (UnsupportedEncodingException e) {
            Logger.debug("DownloadService", e.getMessage(), e);
        }
    }
}
