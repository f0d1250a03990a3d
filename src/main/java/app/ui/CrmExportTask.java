/*
 * Exports completed, non-deleted contacts of type 1 to Contacts.csv in the session's temp
 * directory on a background thread, then posts an ExportResult on the EventBus from the main
 * thread. The header lists each definition field's label. Each row loads the contact's values
 * through ContactProvider.itemsUri and writes them in the same field order. A successful run gives
 * status 0, status 1 means no contact matched, and status 2 means no context was given or an
 * exception was logged.
 */
package app.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.evleno.crm.model.CrmContact;
import com.evleno.crm.model.CrmDefinition;
import com.evleno.crm.model.CrmField;
import com.evleno.storage.PathManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class CrmExportTask extends AsyncTask<Context, Integer, CrmExportTask.ExportResult>
{
    @Override
    protected final CrmExportTask.ExportResult doInBackground(Context... contexts)
    {
        return exportContacts(contexts);
    }

    @Override
    protected final void onPostExecute(ExportResult result)
    {
        if (result != null)
            EventBus.getDefault().post(result);
    }

    /**
     * Only the first context is used; with none the method goes straight to status 2.
     */
    private CrmExportTask.ExportResult exportContacts(Context... contexts)
    {
        if (contexts.length > 0)
        {
            Context context = contexts[0];
            FileWriter w = null;
            Cursor toExport = null;
            try
            {
                CrmDefinition definition = SessionManager.getInstance().getDialogTinter().crmDefinition;
                PathManager m = SessionManager.getInstance().getPathManager();

                File file = new File(m.tempPath + File.separatorChar + "Contacts.csv");
                // The append flag is false, so any earlier export file is overwritten.
                w = new FileWriter(file, false);
                writeHeader(w, definition);
                w.append("\r\n");
                w.flush();

                toExport = context.getContentResolver().query(ContactProvider.contentUri,
                        new String[] { "_id" },
                        "completed=1 AND type=1 AND deleted=0",
                        null,
                        null);

                // The header line has already been written, so an empty export still leaves a file
                // that holds only the header.
                if (toExport.getCount() <= 0) {
                    CursorUtils.closeQuietly(toExport);
                    return new ExportResult(1);
                }

                // Each row is flushed as soon as it is written, so a failure part way through
                // keeps the earlier rows in the file.
                while(toExport.moveToNext())
                {
                    long contactId = CursorUtils.getLong(toExport, "_id", "crm_contact_csv");
                    writeContactRow(context, w, definition, contactId);
                    w.append("\r\n");
                    w.flush();
                }
                CursorUtils.closeQuietly(toExport);
                w.flush();
                w.close();
                return new ExportResult();
            }
            catch (Exception e)
            {
                Logger.error(getClass().getSimpleName(), e.getMessage(), e);
            }
            finally
            {
                // The finally block closes the cursor and the writer on every path, including
                // after an exception; closing a FileWriter that is already closed does nothing.
                if (toExport != null)
                    CursorUtils.closeQuietly(toExport);
                if (w != null)
                {
                    try { w.close(); } catch (IOException ignored) {}
                }
            }
        }
        return new ExportResult(2);
    }

    /**
     * Loads one contact's field values and writes them as one CSV line in definition order. A
     * field with no value leaves an empty cell between the commas, so later columns stay under
     * their headers.
     */
    private static void writeContactRow(Context context, FileWriter w, CrmDefinition definition, long contactId) throws IOException
    {
        Uri uri = ContentUris.withAppendedId(ContactProvider.itemsUri, contactId);
        CrmContact c = new CrmContact(1, contactId);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        c.loadFieldValues(cursor);
        CursorUtils.closeQuietly(cursor);

        int i = 0;
        for (CrmField field : definition.fields)
        {
            if (i > 0)
                w.append(",");

            FieldValue value = c.getFieldValue(field.getName());
            // A quote inside a value is doubled, so the cell stays one CSV field.
            if (value != null)
                w.append('"').append(value.toDisplayString().replace("\"", "\"\"")).append('"');

            i++;
        }
    }

    private static void writeHeader(FileWriter w, CrmDefinition definition) throws IOException
    {
        int i = 0;
        for (CrmField field : definition.fields)
        {
            if (i > 0)
                w.append(",");

            w.append(field.getLabel());

            i++;
        }
    }

    /**
     * success is true only from the no-argument constructor, which sets status 0; the int
     * constructor always reports failure with the given status.
     */
    public static final class ExportResult
    {
        public final boolean success;
        public final int status;

        public ExportResult()
        {
            this(true, 0);
        }

        public ExportResult(int status)
        {
            this(false, status);
        }

        private ExportResult(boolean success, int status)
        {
            this.success = success;
            this.status = status;
        }
    }
}
