package com.evleno.personalcontent.controllers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.evleno.R;
import com.evleno.enums.SPChannelNodeType;
import com.evleno.model.SPChannelNode;
import com.evleno.personalcontent.model.importing.ImportRequestInterface;
import com.evleno.personalcontent.model.upload.FileUploadStatus;
import com.evleno.storage.PathManager;

import de.greenrobot.event.EventBusException;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import app.ui.AsyncTaskExecutors;
import app.ui.ContentRouter;
import app.ui.DatabaseManager;
import app.ui.EventBus;
import app.ui.EventDispatcher;
import app.ui.FileInfo;
import app.ui.ImportListener;
import app.ui.ImportState;
import app.ui.IoUtils;
import app.ui.Logger;
import app.ui.SessionManager;
import app.ui.MainApplication;
import app.ui.StructureProvider;
import app.ui.ThumbnailGenerator;
import app.ui.UploadRecord;

public class ImportController implements ImportListener
{
    private final Context appContext;

    /**
     * INSTANCE is built on the first getInstance call, and class initialization makes that happen
     * only once across threads.
     */
    static final class InstanceHolder
    {
        public static final ImportListener INSTANCE = new ImportController();
    }

    public static final ImportListener getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to get an instance. A bus registration failure is
     * logged and the instance is still created.
     */
    private ImportController()
    {
        this.appContext = MainApplication.getInstance().getApplicationContext();

        try
        {
            EventBus.getDefault().register(this, true);
        }
        catch (EventBusException e)
        {
            Logger.info("Bus", e.getMessage(), e);
        }
    }

    /**
     * Receives every event type posted to the bus and ignores it.
     */
    public void onEvent(Object event)
    {

    }

    @Override
    public final void importRequest(ImportRequestInterface importRequest)
    {
        // Run import process in background thread
        ImportState.begin();
        AsyncTaskExecutors.executeDefault(new ImportFileTask(importRequest), new Void[0]);
    }

    /**
     * Adds a folder named displayName, or the untitled string when null, under fileUri. No file is
     * copied here.
     */
    @Override
    public final void importFile(Uri fileUri, String displayName)
    {
        // If no name is passed, set as untitled
        final String folderName = (displayName == null)
                ? appContext.getString(R.string.personalcontent_addfolder_untitled)
                : displayName;

        // Run import process in background thread
        AsyncTaskExecutors.executeDefault(new AddFolderTask(fileUri, folderName), new Void[0]);
    }

    // Import File Event
    public static final class FileImportedSucceededEvent {}
    public static final class FileImportedFailedEvent {}

    /**
     * Copies the request's content into personal storage and records it as a pending upload under
     * the request's secondary uri. The success or failure event is posted on the main thread.
     */
    final class ImportFileTask extends AsyncTask<Void, Void, Boolean>
    {
        private final ImportRequestInterface request;
        private final Uri uri;    // parent uri
        private ImportController controller;

        private ImportFileTask(final ImportRequestInterface request)
        {
            super();

            this.controller = ImportController.this;
            this.request = request;
            this.uri = request.getSecondaryUri();
        }

        @Override
        protected final Boolean doInBackground(Void... params)
        {
            return importInBackground();
        }

        @Override
        protected final void onPostExecute(Boolean success)
        {
            ImportState.end();
            // A null result counts as failure.
            if (success != null && success)
            {
                // Succeed
                EventBus.getDefault().post(new FileImportedSucceededEvent());
            }
            else
            {
                // Failure
                EventBus.getDefault().post(new FileImportedFailedEvent());
            }
        }

        /**
         *
         * @return Boolean, true = success
         */
        private Boolean importInBackground()
        {

            final PathManager pathManager = SessionManager.getInstance().getPathManager();
            final String parentUrl = uri.toString();
            // Stays null if opening fails, which the finally block checks.
            SQLiteDatabase db = null;

            try
            {
                db = DatabaseManager.getHelper(controller.appContext).getWritableDatabase();

                // STEP1. Prepare file
                // Register the meta 'row-id' for the file upload (actually to be a row id in structure as "s_id")
                final long rowId = MaxIdManager.nextId(db, MaxIdManager.Type.myChannelNodeItem);
                // rowId names both the storage folder and the node. For example, rowId 42 gives
                // the folder <personalContentPath>/42.
                final String uploadId = String.valueOf(rowId);
                // For example, extension "pdf" gives "file.pdf". Every upload uses the same base
                // name, and its folder tells them apart.
                final String typeExt = "." + request.getExtension();
                final String fileName = "file" + typeExt;

                // File storage destination
                String personalChannelDirectory = pathManager.personalContentPath
                        + File.separatorChar
                        + uploadId;

                final File personalContentDir = new File(personalChannelDirectory);
                // mkdirs returns false when the folder already exists. The result is not checked,
                // and a folder that could not be made surfaces as a failure when the
                // FileOutputStream is opened.
                personalContentDir.mkdirs();

                // Create items local
                final String personalLocalFilePath = pathManager.getPersonalFilePath(uploadId, FileInfo.getFileExtension(fileName));
                // Set before the copy and thumbnail, so the request carries its local path from
                // here on.
                request.setLocalPath(personalLocalFilePath);

                File internalFile = new File(personalLocalFilePath);

                // Copy file into local storage
                IoUtils.copy(controller.appContext.getContentResolver().openInputStream(request.getUri()),
                        new FileOutputStream(personalLocalFilePath));

                // Thumbnail generation
                new ThumbnailGenerator(controller.appContext, request).createThumbnail();

                // STEP2. Create in file uploads table
                // Create an upload record for the new file upload
                UploadRecord uploadRecord = new UploadRecord();
                // Like rowId, this id is reserved before the transaction below begins, so its row
                // stays if the import later fails.
                uploadRecord.uploadId = String.valueOf(MaxIdManager.nextId(db, MaxIdManager.Type.fileUpload));
                uploadRecord.displayName = request.getDisplayName();
                uploadRecord.fileName = fileName;
                // Read after the copy, so this is the size on disk.
                uploadRecord.fileSize = internalFile.length();  // Size of the copied local file
                uploadRecord.status = FileUploadStatus.pending;

                // Begin a transaction for the database work that follows
                // Without a setTransactionSuccessful call it is rolled back
                db.beginTransaction();

                final ContentValues uploadRecordValues = uploadRecord.toContentValues();

                // Insert entry into database
                uploadRecord.rowId = db.insertOrThrow("fileuploads", null, uploadRecordValues);
                // insertOrThrow throws SQLException on failure, so this check only covers a -1
                // return.
                if (uploadRecord.rowId == -1)
                    throw new Exception("Could not insert file upload item");

                // STEP3. Create in structure table
                // Create a channel-node record for the new file upload
                final SPChannelNode channelNode = new SPChannelNode();
                channelNode.setEmpty(false);
                channelNode.setType(SPChannelNodeType.upload.name());
                channelNode.setUploadId(uploadRecord.uploadId);
                channelNode.setName(uploadRecord.displayName);  // Display name
                channelNode.setChannelId(ContentRouter.getProfileId(uri));
                channelNode.setParent(parentUrl);    // parent uri is the containing folder url
                final int nextSortOrder = EventDispatcher.getNextSortOrder(db, parentUrl);
                channelNode.setSortOrder(nextSortOrder);

                // Id and uri both use rowId. For example, rowId 42 under parent <parent> gives the
                // uri <parent>/42.
                channelNode.setId(String.valueOf(rowId));
                channelNode.setUri(ContentUris.withAppendedId(uri, rowId).toString());

                // Insert the new item to structure table as a channel node
                final long insertedRowId = db.insertOrThrow("structure", null, channelNode.getContentValues());
                if (insertedRowId == -1)
                    throw new Exception("Could not insert channel node");

                // assign _id field and notify change the provider
                channelNode.set_id(insertedRowId);
                // The parent uri is URL-encoded into one path segment of COLLECTION_URI, so its
                // slashes become %2F.
                controller.appContext.getContentResolver().notifyChange(Uri.withAppendedPath(StructureProvider
                        .COLLECTION_URI, URLEncoder.encode(uri.toString(), "UTF-8")), null, false /*syncToNetwork*/);


                // STEP4. Update the upload record
                uploadRecord.status = FileUploadStatus.pending;

                // Update database entry
                // Insert or replace
                db.insertWithOnConflict("fileuploads", null, uploadRecord.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

                // Commit the transaction
                db.setTransactionSuccessful();

                // The commit itself happens in endTransaction in the finally block.
                return true;
            } catch (Exception e)
            {
                // Any failure lands here, including a missing source file or a failed copy, and
                // the task returns false.
                try {
                    // If Crashlytics cannot log, its IllegalStateException is only written to the
                    // local log.
                    Crashlytics.logException(e);
                } catch (IllegalStateException loggingError) {
                    Logger.warning("SPC", loggingError.getMessage(), loggingError);
                }
            } finally
            {
                // No transaction is open if the failure came before beginTransaction.
                if (db != null && db.inTransaction())
                    db.endTransaction();
            }

            return false;
        }
    }


    public static final class AddFolderSucceededEvent {
        public final boolean isRootFolder;
        public AddFolderSucceededEvent(final boolean isRootFolder) { this.isRootFolder = isRootFolder; }
    }
    public static final class AddFolderFailedEvent {}

    /**
     * Adds a collection node under the parent uri inside one transaction. The success or failure
     * event is posted on the main thread.
     */
    final class AddFolderTask extends AsyncTask<Void, Void, Boolean>
    {
        private final Uri uri;    // parent uri
        private final String name;
        private ImportController controller;

        private AddFolderTask(Uri uri, String folderName)
        {
            super();

            this.controller = ImportController.this;
            this.uri = uri;
            this.name = folderName;
        }

        @Override
        protected final Boolean doInBackground(Void... params)
        {
            return addFolderInBackground();
        }

        @Override
        protected final void onPostExecute(Boolean success)
        {
            if (success != null && success)
            {
                // Succeed
                boolean isRootFolder = uri != null ? uri.getPathSegments().size() == 1 : false;
                EventBus.getDefault().post(new AddFolderSucceededEvent(isRootFolder));
            }
            else
            {
                // Failure
                EventBus.getDefault().post(new AddFolderFailedEvent());
            }
        }

        /**
         *
         * @return Boolean, true = success
         */
        private Boolean addFolderInBackground()
        {
            final PathManager pathManager = SessionManager.getInstance().getPathManager();

            // Create the default collection folder that stores icon picked
            String defIconDirectory = pathManager.personalContentPath
                    + File.separatorChar
                    + "collection-icons";
            final File defaultIconDir = new File(defIconDirectory);
            defaultIconDir.mkdirs();        // Create the dir whether or not it exists


            final String parentUrl = uri.toString();
            SQLiteDatabase db = null;

            try
            {
                // Start a database transaction that encapsulates the add folder work
                db = DatabaseManager.getHelper(controller.appContext).getWritableDatabase();
                // Unlike the file import, the id reservation below runs inside this transaction
                // and rolls back with it.
                db.beginTransaction();

                // STEP1. Register the meta 'row-id' for the folder item (actually to be a row id in structure as "s_id")
                final long rowId = MaxIdManager.nextId(db, MaxIdManager.Type.myChannelNodeItem);

                final SPChannelNode channelNode = new SPChannelNode();
                channelNode.setEmpty(false);
                channelNode.setId(String.valueOf(rowId));
                channelNode.setType(SPChannelNodeType.collection.name());
                channelNode.setName(name);
                channelNode.setChannelId(ContentRouter.getProfileId(uri));
                channelNode.setParent(parentUrl);   // parent uri is the containing folder url
                final int nextSortOrder = EventDispatcher.getNextSortOrder(db, parentUrl);
                channelNode.setSortOrder(nextSortOrder);

                // For identification temporarily
                channelNode.setId(String.valueOf(rowId));   // temporary assignment
                channelNode.setUri(ContentUris.withAppendedId(uri, rowId).toString());  // temporary assignment

                // Insert the item into the show-pad internal database
                final long folderId = db.insertOrThrow("structure", null, channelNode.getContentValues());
                if (folderId == -1)
                    throw new Exception("Could not insert channel node");

                // assign _id field
                channelNode.set_id(folderId);

                // STEP2. Update a channel node record to replace 'id' field and 'uri' field
                channelNode.setId(String.valueOf(folderId));
                // The node is first inserted keyed by rowId, then its id and uri are rewritten to
                // the _id SQLite assigned. For example, rowId 7 with _id 130 ends as id "130" and
                // uri <parent>/130.
                channelNode.setUri(ContentUris.withAppendedId(uri, channelNode.get_id()).toString());
                final ContentValues cv = channelNode.getContentValues();

                // Update the inserted entry to change id and uri
                final int updatedRowsCount = db.update("structure", cv, "_id=" + channelNode.get_id(), null);
                // Exactly one row must match the new _id. Any other count rolls the whole folder
                // back.
                if (updatedRowsCount != 1)
                    throw new Exception("Could not update channel node");


                // Commit the database transaction
                db.setTransactionSuccessful();
                db.endTransaction();

                controller.appContext.getContentResolver().notifyChange(Uri.withAppendedPath(StructureProvider
                        .COLLECTION_URI, URLEncoder.encode(uri.toString(), "UTF-8")), null, false /*syncToNetwork*/);

                // Done
                return true;

            } catch (Exception e) {
                // The error is logged and the task returns false, and endTransaction then rolls
                // back.
                Logger.error("ImportController", e.getMessage(), e);
            } finally
            {
                // Rolls back unless setTransactionSuccessful was reached.
                if (db != null && db.inTransaction())
                    db.endTransaction();
            }

            return false;
        }
    }


}
