/*
 * Shares a showcase report with a list of contacts in the background and reports the outcome to a
 * callback that is held weakly. The background step takes the first Context, inserts the
 * recipients, starts a ContactShareTask for their ids and looks up their evleno ids through the
 * contact provider. If any ids are found, it sends a CatalogShareEmailRequest and clears cached
 * report timestamps. onPostExecute then calls onSuccess, or onError with errorCode.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.content.slideshow.SlideshowIntent;
import com.evleno.share.contacts.ShareContact;
import com.evleno.showcasereports.model.ShowcaseReport;
import com.evleno.volley.ServerError;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

public final class ShowcaseReportTask extends AsyncTask<Context, Object, Boolean> {

    private final String sender;
    private final WeakReference<Callback> listenerRef;
    private final ShowcaseReport report;
    private final String title;
    private final List<ShareContact> recipients;
    private final String message;
    private final boolean notifyRecipients;
    /**
     * Stays "" unless the server answers 409 with error code 4029, so onError receives either
     * "4029" or "".
     */
    private String errorCode = "";

    public ShowcaseReportTask(Callback listener, final ShowcaseReport report,
                              String subject, List<ShareContact> recipients, String message, String senderEmail, boolean notifyView) {
        this.listenerRef = new WeakReference<>(listener);
        this.report = report;
        this.title = subject;
        this.recipients = recipients;
        this.message = message;
        this.sender = senderEmail;
        this.notifyRecipients = notifyView;
    }

    @Override
    protected final Boolean doInBackground(Context... params) {
        return sendReport(params);
    }

    @Override
    protected final void onPostExecute(final Boolean success) {
        // If the listener has been garbage collected, the result is dropped without notice.
        final Callback callback = listenerRef.get();
        if (callback != null) {
            // A null result is treated the same as a failure.
            if (success != null && success) {
                callback.onSuccess();
            } else {
                callback.onError(errorCode);
            }
        }
    }

    private Boolean sendReport(Context... params) {
        // With no Context, nothing is sent, and errorCode stays "".
        if (params.length <= 0) {
            return false;
        }

        final Context context = params[0];
        try {
            // 1 - add all contacts to the database
            SlideshowIntent.ContactInserter inserter = new SlideshowIntent.ContactInserter(context);
            inserter.insertContacts(recipients);

            // 2 - process unsaved contacts
            long[] contactIds;
            // Null or empty recipients give an empty id array. loadEvlenoIds then returns an empty
            // set, so the task returns false.
            if (recipients != null && !recipients.isEmpty()) {
                contactIds = new long[recipients.size()];
                int i = 0;
                for (ShareContact contact : recipients) {
                    contactIds[i++] = contact.getId();
                }
                ContactShareTask task = new ContactShareTask(context, contactIds);
                // The task is started with the same ids, and sendReport goes on without using its
                // result.
                task.execute();
            } else {
                contactIds = new long[0];
            }

            // 3 - fetch all recipient evleno id's
            final HashSet<String> contactEvlenoIds = loadEvlenoIds(context, contactIds);

            // No evleno ids means there is nobody to send to.
            if (contactEvlenoIds.isEmpty()) {
                return false;
            } else {
                // 4 - share with all contacts
                CatalogShareEmailRequest request = new CatalogShareEmailRequest(report.evlenoId, report.viewCount, contactEvlenoIds, message, sender, notifyRecipients);
                // An exception from this request skips clearing the preferences below and ends in
                // a catch block, so the task returns false.
                V3ApiClient.getInstance().execute(request);

                TimestampPrefs preferences = new GetAnnouncementApiCall.SettingsStore(context, SessionManager.getInstance()).getTimeSettings();
                // For example, an evleno id of "abc" clears entries under "showcase_report_abc",
                // and then the shared report-list prefix is cleared.
                preferences.clearPrefix("showcase_report_" + report.evlenoId);
                preferences.clearPrefix("showcase_report_reports");

                return true;
            }
        } catch (ServerError e) {
            Logger.warning("ARAT", e.getMessage(), e);
            HttpResponse response = e.networkResponse;
            if (response instanceof ApiResponse) {
                // Only a 409 is examined. The code is read from
                // body.meta.description[0].errorCode, and each step is checked for presence and
                // type, so any missing level leaves errorCode as "".
                if (((ApiResponse) response).statusCode == 409) {
                    JsonObject json = (JsonObject) ((ApiResponse) response).body;
                    JsonObject meta = json.get("meta") != null && json.get("meta").isJsonObject() ? json.get("meta").getAsJsonObject() : null;
                    if (meta != null) {
                        JsonArray description = meta != null && meta.get("description") != null && meta.get("description").isJsonArray() ? meta.get("description").getAsJsonArray() : null;
                        if (description != null) {
                            JsonObject jsonObject = description.size() > 0 && description.get(0) != null && description.get(0).isJsonObject() ? description.get(0).getAsJsonObject() : null;
                            if (jsonObject != null) {
                                String code = extractErrorCode(jsonObject);
                                if (!TextHelper.isEmpty(code)) {
                                    // Any code other than "4029" is ignored and leaves errorCode
                                    // empty.
                                    if ("4029".equals(code)) {
                                        errorCode = code;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any other failure is logged, and the task falls through to return false with no
            // error code.
            Logger.warning("ARAT", e.getMessage(), e);
        }

        return false;
    }

    private static String extractErrorCode(final JsonObject jsonObject) {
        // A missing "errorCode" key, or a ClassCastException or IllegalStateException while
        // converting it, gives "".
        if (jsonObject != null && jsonObject.get("errorCode") != null) {
            try {
                return jsonObject.get("errorCode").getAsString();
            } catch (ClassCastException | IllegalStateException e) {
                Logger.warning("AddRecipientAsyncTask", "Unable to extract the status code", e);
            }
        }
        return "";
    }

    private static HashSet<String> loadEvlenoIds(Context context, long[] contactIds) {
        // A set, so contacts sharing a evleno id are sent once.
        HashSet<String> evlenoIds = new HashSet<>();
        String ids = StringUtils.join(contactIds, ",");
        Cursor cursor = null;
        try {
            String selection;
            String[] columns;
            columns = new String[]{"evleno_id"};
            // For example, ids {5, 7, 9} joined with the "," separator give "_id IN (5,7,9) ". The
            // ids are longs, so only numbers reach the SQL.
            selection = "_id IN (" + ids + ") ";

            cursor = context.getContentResolver().query(ContactProvider.contentUri, columns, selection, null, null);
            // A null cursor throws here; the catch below handles it, and the set stays empty.
            while (cursor.moveToNext()) {
                // A NULL evleno_id column comes back as null and is still added, which makes the
                // set non-empty.
                String id = cursor.getString(0);
                evlenoIds.add(id);
            }
        } catch (Exception e) {
            Logger.warning("ARAT", e.getMessage(), e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return evlenoIds;
    }

    /**
     * onPostExecute calls one of these on the main thread, and only if the listener is still
     * reachable.
     */
    public interface Callback {
        void onSuccess();
        void onError(String errorCode);
    }

}
