/*
 * Requeues failed uploads whose last error is retryable and then returns every pending upload
 * joined with its structure row. The update and query run on the writable database obtained from
 * DatabaseManager. The caller receives an open cursor and must close it.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evleno.personalcontent.model.upload.FileUploadError;
import com.evleno.personalcontent.model.upload.FileUploadStatus;

public final class FileUploadQuery {

    public static Cursor queryUploadsByStatus(Context context, String status) {
        Preconditions.checkParameterIsNotNull(context, "context");
        Preconditions.checkParameterIsNotNull(status, "status");

        try {
            SQLiteDatabase database = DatabaseManager.getHelper(context).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("fu_status", status);

            // The list of retryable errors is placed into the SQL text. Only the status value is
            // bound as an argument.
            String selection = "fu_status=? AND fu_lastknown_error IN(" + FileUploadError.implodedListOfRetryableErrors() + ")";
            String[] args = new String[]{FileUploadStatus.uploadedFailed.name()};


            // Failed rows are set to the passed status, while the query below always selects rows
            // whose status is pending.
            database.update("fileuploads", values, selection, args);

            Preconditions.checkExpressionValueIsNotNull(database, "database");
            Cursor cursor = database.query("structure INNER JOIN fileuploads ON fu_id=s_upload_id",//tables
                    null, //columns
                    "fu_status=?", //selection
                    new String[]{FileUploadStatus.pending.name()},
                    null,
                    null,
                    null);

            // An empty cursor is closed before throwing so it is not left open.
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) cursor.close();
                throw new IllegalStateException("No files with pending status found");
            }

            return cursor;
        } catch (Exception e) {
            // Every failure, including the "no pending files" case above, is rethrown as an
            // IllegalStateException wrapping the cause.
            throw new IllegalStateException(e);
        }
    }
}
