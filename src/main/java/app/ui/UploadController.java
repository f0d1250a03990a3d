/*
 * Keeps personal-channel uploads moving across restarts and logins, and turns finished uploads
 * into assets. When the user is logged in, the constructor and each LoginEvent start
 * UploadRecoveryTask in the background. That task repairs stale rows in the fileuploads table and
 * queues ticket polls and downloads as messages on the main-thread handler. When it finishes, it
 * schedules the upload job. Poll replies come back through onUploadTicketReceived, which either
 * polls again later or asks for a download. promoteToAsset moves a finished upload from
 * fileuploads to assets within a single database transaction.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.segment.analytics.Properties;
import com.evleno.BuildConfig;
import com.evleno.content.asset.model.Asset;
import com.evleno.enums.SPChannelNodeType;
import com.evleno.events.LoginEvent;
import com.evleno.events.RefreshActiveChannelNodeEvent;
import com.evleno.personalcontent.model.upload.FileUploadError;
import com.evleno.personalcontent.model.upload.FileUploadStatus;
import com.evleno.personalcontent.service.PersonalChannelUploadJob;
import com.evleno.storage.PathManager;
import com.evleno.volley.Request;

import de.greenrobot.event.EventBusException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UploadController {

    /**
     * What values the handler dispatches on; each message kind is handled in the switch inside
     * handleMessage.
     */
    private static final int MESSAGE_FU_SCHEDULE_UPLOADS = 1;
    private static final int MESSAGE_FU_POLL_TICKET = 2;
    private static final int MESSAGE_FU_DOWNLOAD_LINK_PREPARED = 3;

    /**
     * Bundle keys that carry the poll parameters from the code that posts a poll to the handler,
     * which reads them back.
     */
    private static final String TICKET_ID = "ticket_id";
    private static final String COLLECTION_ITEM_ID = "collection_item_id";
    private static final String UPLOAD_ID = "upload_id";

    /**
     * Only the application context is stored, so the controller keeps no reference to the
     * component that created it.
     */
    private final Context context;

    public UploadController(Context context) {
        this.context = context.getApplicationContext();

        // A registration failure is only logged and the constructor goes on, but LoginEvent then
        // never reaches this object and recovery runs only from here.
        try {
            EventBus.getDefault().register(this, true);
        } catch (EventBusException e) {
            Logger.warning("Bus", e.getMessage(), e);
        }

        if (isLoggedIn()) {
            AsyncTaskExecutors.executeDefault(new UploadRecoveryTask(), new Void[0]);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LoginEvent event) {
        // Each login starts a fresh recovery pass, so rows left over from a logged-out session are
        // picked up again.
        if (isLoggedIn()) {
            AsyncTaskExecutors.executeDefault(new UploadRecoveryTask(), new Void[0]);
        }
    }

    public static boolean isLoggedIn() {
        return SessionManager.getInstance().isLoggedIn();
    }

    /**
     * Bound to the main looper, so polls, upload scheduling and download requests all run on the
     * UI thread, even when the background recovery task posts them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_FU_SCHEDULE_UPLOADS:
                    PersonalChannelUploadJob.scheduleJob();
                    break;
                case MESSAGE_FU_POLL_TICKET:
                    // Each of the three ids may be null if the sender left it out; they are passed
                    // to the request as they are.
                    if (msg.getData() != null) {
                        final String ticketId = msg.getData().getString(TICKET_ID);
                        final String collectionItemId = msg.getData().getString(COLLECTION_ITEM_ID);
                        final String uploadId = msg.getData().getString(UPLOAD_ID);
                        // The login state is checked again here because a delayed poll may arrive
                        // after logout; if logged out, the poll is dropped and not re-posted.
                        if (UploadController.isLoggedIn()) {
                            Logger.debug("POLL", "get ticket info !" + String.valueOf(ticketId));
                            Request uploadTicketRequest = new UploadTicketRequest(collectionItemId, uploadId, ticketId);
                            // The reply goes to onUploadTicketReceived, which either re-posts this
                            // same message kind with a delay or moves on to a download.
                            uploadTicketRequest.responseListener = new Response.ResponseListener<UploadTicket>() {
                                @Override
                                public final void onResponse(UploadTicket uploadTicket) {
                                    onUploadTicketReceived(collectionItemId, uploadId, uploadTicket);
                                }
                            };
                            V3ApiClient apiClient = V3ApiClient.Holder.instance;
                            uploadTicketRequest.requestCode = 71;
                            apiClient.requestQueue.add(uploadTicketRequest);
                        }
                    }
                    break;
                case MESSAGE_FU_DOWNLOAD_LINK_PREPARED:
                    if (!TextUtils.isEmpty(String.valueOf(msg.obj))) {
                        DownloadService.requestDownload(String.valueOf(msg.obj));
                    }
                default:
                    break;
            }
        }
    };

    /**
     * The recovery pass runs off the main thread because it queries and updates the database. Its
     * order matters: rows are repaired first, and the upload job is scheduled last, in
     * onPostExecute.
     */
    private final class UploadRecoveryTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected final Void doInBackground(Void[] params) {
            if (BuildConfig.FEATURES_DEMO_BUILD_ENABLED) return null;

            SQLiteDatabase db = DatabaseManager.getHelper(UploadController.this.context).getWritableDatabase();

            // Rows left as uploading while no upload job is running would never finish, so they
            // are reset to pending for the job to pick up again.
            if (!PersonalChannelUploadJob.isRunning()) {
                Logger.info("UploadController", "Changing uploading to pending in database");
                ContentValues values = new ContentValues();
                values.put("fu_status", FileUploadStatus.pending.name());
                db.update("fileuploads",
                        values,
                        "fu_status=?",
                        new String[]{FileUploadStatus.uploading.name()});
            }

            // Rows are re-queued only when the download service is idle, so downloads already in
            // progress are not requested twice.
            if (!DownloadService.isRunning()) {
                Logger.info("UploadController", "Downloading files that should be downloading");
                requeueDownloads(db);
            }

            Logger.info("UploadController", "Restarting pollingTickets of tickets");
            // This step runs whether or not the job or the service is running, so every waiting
            // ticket gets a fresh poll.
            rescheduleTicketPolls(db);

            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            // This runs on the main thread after doInBackground. The rows reset to pending above
            // are therefore already saved when the upload job is scheduled.
            schedulePendingUploads();
        }

        private void rescheduleTicketPolls(SQLiteDatabase db) {
            Cursor cursor = null;

            try {
                // The three status names are quoted and joined into an IN list. The result is an
                // IN clause over three statuses, joined with commas.
                String inOperation = StringUtils.join(",", "'" + FileUploadStatus.uploadedWaitForConversion.name() + "'",
                        "'" + FileUploadStatus.uploadedConverting.name() + "'",
                        "'" + FileUploadStatus.uploaded.name() + "'");
                // The join keeps only uploads that have a structure row. Its s_id becomes the
                // collection item id used in polling.
                String table = "fileuploads JOIN structure ON s_upload_id=fu_id";

                String[] columns = {"s_id", "fu_ticket_id", "fu_id"};
                String selection = "fu_status IN (" + inOperation + ")";

                cursor = db.query(table, columns, selection, null, null, null, null);

                while (cursor.moveToNext()) {
                    String ticketId = CursorUtils.getString(cursor, "fu_ticket_id");
                    String uploadId = CursorUtils.getString(cursor, "fu_id");
                    String asId = CursorUtils.getString(cursor, "s_id");

                    Logger.info("UploadController", "trying to reschedule the ticket poll");

                    // A row without a ticket, a structure id or an upload id cannot be polled. It
                    // is marked as failed conversion with unknownError so it is not retried on
                    // every recovery.
                    if (TextUtils.isEmpty(ticketId) || TextUtils.isEmpty(asId) || TextUtils.isEmpty(uploadId)) {
                        ContentValues values = new ContentValues();
                        values.put("fu_status", FileUploadStatus.uploadedConversionFailed.name());
                        values.put("fu_lastknown_error", FileUploadError.unknownError.getId());

                        db.update("fileuploads",
                                values,
                                "fu_id=?",
                                new String[]{uploadId});

                        // Skips the poll for this row; the loop goes on with the other rows.
                        continue;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString(TICKET_ID, ticketId);
                    bundle.putString(COLLECTION_ITEM_ID, asId);
                    bundle.putString(UPLOAD_ID, uploadId);

                    Message message = Message.obtain(handler, MESSAGE_FU_POLL_TICKET);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                Logger.error("UploadController", e.getMessage(), e);
            } finally {
                CursorUtils.closeQuietly(cursor);
            }
        }

        private void requeueDownloads(SQLiteDatabase db) {
            Cursor cursor = null;

            try {
                String table = "fileuploads JOIN structure ON s_upload_id=fu_id";
                String[] columns = {"s_id"};
                String selection = "fu_status=?";
                String[] selectionArgs = {FileUploadStatus.downloading.name()};

                cursor = db.query(table, columns, selection, selectionArgs, null, null, null);
                while (cursor.moveToNext()) {
                    String asId = cursor.getString(0);
                    // The structure id travels as msg.obj, which the download case of the handler
                    // reads with String.valueOf.
                    Message message = Message.obtain(handler, MESSAGE_FU_DOWNLOAD_LINK_PREPARED, asId);
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                Logger.error("UploadController", e.getMessage(), e);
            } finally {
                CursorUtils.closeQuietly(cursor);
            }
        }
    }

    /**
     * The 100 ms delay posts the scheduling to the main handler instead of running it inline. It
     * is skipped while the job is already running or the user is logged out.
     */
    public final synchronized void schedulePendingUploads() {
        if (isLoggedIn() && !PersonalChannelUploadJob.isRunning()) {
            handler.sendEmptyMessageDelayed(MESSAGE_FU_SCHEDULE_UPLOADS, 100);
        }
    }

    public final synchronized void onUploadTicketReceived(String collectionItemId, String uploadId, UploadTicket uploadTicket) {
        Logger.debug("POLL", "UploadController.onFileUploadTicketReceived! ");

        if (!isLoggedIn()) {
            Logger.debug("POLL", "Not logged in :o", new Throwable());
            return;
        }

        // Only processed and queued are handled in full. Any other status stops polling and posts
        // RefreshActiveChannelNodeEvent so the channel view reloads.
        switch (uploadTicket.status) {
            case processed: {
                Logger.debug("POLL", "Ticket was processed! " + uploadTicket.ticketId);
                if (isLoggedIn()) {
                    // collectionItemId, not the ticket id, is what the download case passes on to
                    // DownloadService.
                    Message message = Message.obtain(handler, MESSAGE_FU_DOWNLOAD_LINK_PREPARED, collectionItemId);
                    handler.sendMessage(message);
                }
                break;
            }
            case queued: {
                Logger.debug("POLL", "Ticket was queued, poll again! " + uploadTicket.ticketId);

                Bundle bundle = new Bundle();
                bundle.putString(TICKET_ID, uploadTicket.ticketId);
                bundle.putString(COLLECTION_ITEM_ID, collectionItemId);
                bundle.putString(UPLOAD_ID, uploadId);

                Message message = Message.obtain(handler, MESSAGE_FU_POLL_TICKET);
                message.setData(bundle);
                // The wait is never below four seconds. For example, a timeout of 1500 ms waits
                // 4000 ms, while 10000 ms waits 10000 ms.
                handler.sendMessageDelayed(message, Math.max(uploadTicket.timeoutMillis, DateUtils.SECOND_IN_MILLIS * 4));
                break;
            }
            default: {
                Logger.debug("POLL", "Unknown ticket conversion status!", new Throwable());
                EventBus.getDefault().post(new RefreshActiveChannelNodeEvent());
            }
        }
    }

    /**
     * The caller passes in the database; the transaction is opened and ended here.
     * collectionItemId picks the fileuploads row to delete, and collectionId names both the upload
     * file and the structure row.
     */
    public final void promoteToAsset(SQLiteDatabase db, String collectionId, String collectionItemId, Uri collectionUri, app.ui.Asset fileUpload) {
        Logger.info(getClass().getSimpleName(), "Promoting file_upload to Asset!");

        try {
            db.beginTransaction();

            // Deleting, inserting, renaming and updating the structure row all happen inside one
            // transaction. Any exception before setTransactionSuccessful rolls back the database
            // changes.
            db.delete("fileuploads", "fu_id=?", new String[]{collectionItemId});
            // Its file stays in the personal content folder (renamed below).
            fileUpload.personal = true;
            db.insertOrThrow("assets", null, fileUpload.toContentValues());

            PathManager pathManager = SessionManager.getInstance().getPathManager();
            final File uploadFile = new File(pathManager.personalContentPath + File.separatorChar + collectionId);
            final File assetFile = new File(pathManager.personalContentPath + File.separatorChar + fileUpload.getId());

            // A failed rename throws so the database changes are rolled back. The file on disk
            // would otherwise no longer match the new asset row.
            if (!uploadFile.renameTo(assetFile)) {
                throw new RuntimeException("Could not rename " + uploadFile + " to " + assetFile);
            }

            Asset asset = AssetCursorBinder.toModelAsset(fileUpload);

            // A thumbnail is made only for type 1, from the path of the renamed file.
            if (fileUpload.getType() == 1) {
                PhotoThumbnailPreparer.generateThumbnail(pathManager.getAssetPath(asset));
            }

            ContentValues values = new ContentValues();
            values.put("s_type", SPChannelNodeType.item.name());
            values.put("s_asset_id", fileUpload.getId());
            // Clearing s_upload_id unlinks the structure row from the deleted upload, so the
            // recovery joins no longer match it.
            values.putNull("s_upload_id");

            db.update("structure", values, "s_id=?", new String[]{collectionId});

            // After this call, endTransaction commits. An exception thrown by the analytics or
            // notify steps below still propagates, but the database changes stay committed.
            db.setTransactionSuccessful();

            Properties properties = new Properties();
            properties.put("type", AppHelper.getFileTypeName(asset.getType()));
            properties.put("extension", FileInfo.getFileExtension(asset.getName()));
            properties.put("size", asset.getSize());

            int type = asset.getType();
            String extension = asset.getExtension();
            String pdfViewUrl = asset.getPdfViewUrl();
            // Type 3 counts as supported only as a PDF or with a PDF view URL
            boolean isSupported;
            switch (type) {
                case 1:
                case 2:
                case 5:
                case 7:
                case 11:
                    isSupported = true;
                    break;
                case 3:
                    // For example, type 3 with the extension "pdf", or with any non-empty PDF view
                    // URL, counts as supported.
                    isSupported = "pdf".equals(extension) || !TextUtils.isEmpty(pdfViewUrl);
                    break;
                default:
                    isSupported = false;
                    break;
            }
            properties.put("isSupported", isSupported);

            SpAnalytics.track("Uploaded File to MyChannel", properties);

            PersonalContentControl.getInstance().beginUpdate();

            Logger.info(getClass().getSimpleName(), "All was good, notifying the UI");
            try {
                // The collection URI is URL-encoded into a single path segment under
                // COLLECTION_URI. If that encoding fails, the change notification is skipped.
                context.getContentResolver().notifyChange(Uri.withAppendedPath(StructureProvider.COLLECTION_URI,
                        URLEncoder.encode(collectionUri.toString(), "UTF-8")), null, false);
            } catch (UnsupportedEncodingException ignore) {
            }
        } catch (Exception e) {
            // Rethrown unchanged; the catch only lets the finally block end the transaction first.
            throw e;
        } finally {
            // Always runs, so the transaction is never left open: it commits if marked successful
            // and rolls back otherwise.
            db.endTransaction();
        }
    }
}
