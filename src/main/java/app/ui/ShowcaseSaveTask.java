/*
 * Saves a Showcase on a background thread through the ContentResolver. It first inserts the share
 * contacts, then the showcase row, then its items and contact links keyed by the new row id. The
 * result is true only when every step completes, and onPostExecute calls listener.onDone on the
 * main thread only then. Any exception is reported and logged and turns the result into false.
 * Each row is a separate insert, so rows written before a failure are not removed by this code.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.evleno.content.slideshow.SlideshowIntent;
import com.evleno.exceptions.EvlenoException;
import com.evleno.share.contacts.ShareContact;
import com.evleno.share.model.Showcase;
import com.evleno.share.model.ShowcaseItem;

public final class ShowcaseSaveTask extends AsyncTask<Context, Void, Boolean> {

    @Override
    protected void onPostExecute(Boolean result) {
        // Guards against a null result and against a task created without a listener.
        if (result != null && result && listener != null) {
            listener.onDone();
        }
    }

    @Override
    protected Boolean doInBackground(Context... params) {
        return saveShowcase(params);
    }

    private Showcase showcase;
    private Refreshable listener;

    public ShowcaseSaveTask(Showcase showcase, Refreshable listener) {
        this.showcase = showcase;
        this.listener = listener;
    }

    private Boolean saveShowcase(Context... params) {
        // Requires at least one Context; it is read before the try, so calling without one throws
        // outside the handler below.
        Context context = params[0];
        try {
            // First add the contacts
            SlideshowIntent.ContactInserter inserter = new SlideshowIntent.ContactInserter(context);
            inserter.insertContacts(showcase.getShareContacts());

            // Create the values of the showcase
            ContentValues values = new ContentValues();

            // Put the timestamp and synced flag
            values.put("pc_timestamp", showcase.getStartTime());
            values.put("pc_timestamp_ended", showcase.getEndTime());
            values.put("pc_synced", 0);

            // Put the title and body
            values.put("pc_title", showcase.getTitle());
            values.put("pc_body", showcase.getBody());
            // The boolean is stored as 1 or 0.
            values.put("pc_send_to_myself", showcase.isSendToMyself() ? 1 : 0);

            // Put some theme stuff
            values.put("pc_theme", showcase.getThemeId());
            values.put("pc_language", showcase.getLanguage());

            // Put the collection evleno id
            values.put("pc_collection_id", showcase.getCollectionEvlenoId());

            // Insert into the database
            ContentResolver resolver = context.getContentResolver();
            Uri insertUri = resolver.insert(ShowcaseProvider.contentUri, values);

            // Both checks throw into the catch below, so a failed showcase insert ends the task
            // with false before any items or contacts are written.
            if (insertUri == null) {
                throw new EvlenoException("Insert uri is empty");
            }

            // Get the id
            long id = ContentUris.parseId(insertUri);

            if (id == -1) {
                throw new EvlenoException("Could not parse id from insertUri: " + insertUri.toString());
            }

            // The id goes back onto the showcase; the items and contact links that follow need it,
            // so they must run after the showcase row exists.
            showcase.set_id(id);

            // Insert Page items
            insertItems(context, id);

            // Insert the contacts
            insertContacts(context, id);

            return true;
        } catch (Exception e) {
            try {
                // If the crash reporter itself throws an IllegalStateException, it is only logged
                // as a warning, so the original error is still logged and false is returned.
                Crashlytics.logException(e);
            } catch (IllegalStateException crashE) {
                Logger.warning("SPC", crashE.getMessage(), crashE);
            }

            Logger.error("ContactSession", e.getMessage(), e);

            return false;
        }
    }

    private void insertContacts(Context context, long showcaseId) {
        // Loop through the contacts
        for (ShareContact contact : showcase.getShareContacts()) {
            // Create values
            ContentValues values = new ContentValues();
            // One link row per share contact; an empty contact list writes none.
            values.put("csc_showcase_id", showcaseId);
            values.put("csc_contact_id", contact.getId());

            // Insert into the database
            ContentResolver resolver = context.getContentResolver();
            resolver.insert(ShowcaseProvider.getContactsUri(showcaseId), values);
        }
    }

    private void insertItems(Context context, long showcaseId) {
        // Loop through the items
        for (ShowcaseItem item : showcase.getItems()) {
            // Get the content values
            ContentValues values = item.getContentValues(showcaseId);

            // Insert into the database
            ContentResolver resolver = context.getContentResolver();
            resolver.insert(ShowcaseProvider.getItemsUri(showcaseId), values);
        }
    }

}
