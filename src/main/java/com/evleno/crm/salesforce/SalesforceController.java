/*
 * Coordinates fetching Salesforce contacts and leads through one process-wide instance. In
 * fetchContactsAndLeads, the sync manager fetches contact and lead ids, and a collector joins the
 * two results. A background task then reads the stored modification date range, and the dates
 * callback enqueues record queries whose listeners post a finished event.
 * fetchContactsAndLeadsIfStale reuses the id step to send a search instead, and fetchAccountIds
 * runs blocking opportunity lookups. The request queue, sync manager, fetch-time map and settings
 * are shared state that init creates and refresh replaces.
 */
package com.evleno.crm.salesforce;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.crm.model.CrmSimpleContact;
import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.ui.AuthorizedRequestQueue;
import app.ui.CodeTable;
import app.ui.CrmContactStore;
import app.ui.CursorUtils;
import app.ui.DatabaseManager;
import app.ui.DateFormatThreadLocal;
import app.ui.OkHttpUtils;
import app.ui.JsonFields;
import app.ui.Logger;
import app.ui.QueryAllCall;
import app.ui.QueryRecordsCall;
import app.ui.ResponseCallback;
import app.ui.SalesforceSearchCall;
import app.ui.SessionManager;
import app.ui.MainApplication;
import app.SoqlBuilder;
import app.SyncListener;
import app.SyncManager;
import app.ui.TimestampPrefs;

import okhttp3.OkHttpClient;

public final class SalesforceController {

    /**
     * Posted on the event bus when a pair of record queries has finished; requestCode lets
     * subscribers match it to the fetchContactsAndLeads call that started it.
     */
    public static final class FetchSalesforceContactsAndLeadsFinishedEvent {
        public final int requestCode;

        public FetchSalesforceContactsAndLeadsFinishedEvent(int requestCode) {
            this.requestCode = requestCode;
        }
    }

    /**
     * Holder class: the singleton is built when Instances is first used, and the JVM's class
     * initialisation makes that creation happen once, even across threads.
     */
    public static final class Instances {
        public static final SalesforceController instance = new SalesforceController(MainApplication.getInstance());
    }
    
    final Context context;
    public TimestampPrefs announcementCall;
    public final DateFormatThreadLocal dateFormat;
    public HashMap<String, Long> lastFetchTimes;
    public AuthorizedRequestQueue requestHelper;
    public SyncManager syncManager;

    private SalesforceController(Context context) {
        // Keeps the application context, so the long-lived singleton holds no shorter-lived
        // context.
        this.context = context.getApplicationContext();
        dateFormat = new DateFormatThreadLocal("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        init();
    }

    /**
     * Creates all the mutable shared state. refresh calls it again, so each call discards the
     * previous queue, sync manager, fetch times and settings.
     */
    private void init() {
        OkHttpClient httpClient = OkHttpUtils.getClient();
        requestHelper = new AuthorizedRequestQueue(context, httpClient);
        syncManager = new SyncManager(context, requestHelper);
        lastFetchTimes = new HashMap<String, Long>();
        announcementCall = new GetAnnouncementApiCall.SettingsStore(context, SessionManager.getInstance()).getTimeSettings();
    }
    
    /**
     * Clears stored service contacts, then rebuilds state through init before clearing the cache
     * and the refresh mark, so those clears act on the freshly created sync manager and settings
     * object.
     */
    public final void refresh() {
        new CrmContactStore(context).deleteServiceContacts();
        init();
        syncManager.cache.clear();
        announcementCall.clearSalesforceContactsRefresh();
    }

    /**
     * Looks up the opportunity of each contact's account.
     *
     * @param contacts the contacts whose accounts are looked up
     * @return map from account id to opportunity id (may be empty)
     */
    // This method makes synchronous calls, so it needs to be called from a background thread.
    public static Map<String, String> fetchAccountIds(List<CrmSimpleContact> contacts) {
        HashSet<String> selectFields = new HashSet<String>();
        selectFields.add("Opportunity.Id");
        Map<String, String> accountsToOpportunities = new HashMap<String, String>();
        for (CrmSimpleContact contact : contacts) {
            // Only contacts of type 2 with a non-empty account id are looked up, and an account
            // already mapped is skipped, so contacts sharing a mapped account cost one query.
            if (contact.type == 2) {
                String accountId = contact.getAccountId();
                if (!TextUtils.isEmpty(accountId) && !accountsToOpportunities.containsKey(accountId)) {
                    SoqlBuilder.ObjectQuery builder = new SoqlBuilder.ObjectQuery(
                            "Opportunity", selectFields);

                    // Quotes and backslashes in the id are escaped for the SOQL string literal.
                    StringBuilder opportunityAccountId = new StringBuilder()
                            .append("Opportunity.AccountId")
                            .append("='")
                            .append(accountId.replace("\\", "\\\\").replace("'", "\\'"))
                            .append("'");
                    // For an id a'b the condition becomes Opportunity.AccountId='a\'b'.
                    builder.conditions.add(opportunityAccountId.toString());
                    // Limit 2 is enough to tell one opportunity from several: an account with
                    // three opportunities returns two records and is left unmapped.
                    builder.limit = 2;
                    String soql = builder.build();
                    try {
                        // Blocking call through the singleton's queue, even though the method is
                        // static; the result is cast to a JsonArray of records.
                        JsonArray records = (JsonArray) Instances.instance.requestHelper.execute(new QueryRecordsCall(soql));

                        // Only an account with a single opportunity is mapped.
                        if (records.size() == 1) {
                            JsonObject opportunity = records.get(0).getAsJsonObject();
                            String opportunityId = JsonFields.getString(opportunity, "Id");
                            if (!TextUtils.isEmpty(opportunityId)) {
                                accountsToOpportunities.put(accountId, opportunityId);
                            }
                        }
                    } catch (VolleyError error) {
                        // A failed lookup is logged and skipped, so the loop goes on with the next
                        // contact and that account stays out of the map.
                        Logger.warning("SyncMeetings", error.getMessage(), error);
                    }
                }
            }
        }
        return accountsToOpportunities;
    }

    interface IdsCallback {
        void onIdsLoaded(HashSet<String> contactIds, HashSet<String> leadIds);
    }

    interface DatesCallback {
        void onDatesLoaded(ModifiedDateRange dates);
    }

    /**
     * Inner class, so it can use the controller's context. The query runs in doInBackground, and
     * the callback is called from onPostExecute, which AsyncTask runs on the main thread.
     */
    final class LoadModifiedDatesTask extends AsyncTask<Void, Void, ModifiedDateRange> {
        private final DatesCallback callback;

        LoadModifiedDatesTask(DatesCallback callback) {
            this.callback = callback;
        }

        @Override protected ModifiedDateRange doInBackground(Void... params) {
            return loadModifiedDates();
        }

        @Override protected void onPostExecute(ModifiedDateRange dates) {
            callback.onDatesLoaded(dates);
        }

        private ModifiedDateRange loadModifiedDates() {
            Cursor cursor = null;
            ModifiedDateRange dates = new ModifiedDateRange();
            try {
                // Rows with crm_last_modified of zero or less are excluded, so a type with no
                // dated row keeps 0 in both of its fields.
                String sql = "SELECT type, MAX(crm_last_modified) AS newestDate, MIN(crm_last_modified) AS oldestDate FROM showpadcontacts WHERE crm_last_modified > 0 GROUP BY type";
                cursor = DatabaseManager.getHelper(context).getReadableDatabase().rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    // Type 2 fills the contact dates and type 3 the lead dates; any other
                    // normalized type is ignored.
                    switch (CodeTable.normalize(CursorUtils.getInt(cursor, "type"))) {
                        case 2:
                            dates.oldestContactModified =
                                    CursorUtils.getLong(cursor, "oldestDate");
                            dates.newestContactModified =
                                    CursorUtils.getLong(cursor, "newestDate");
                            break;
                        case 3:
                            dates.oldestLeadModified =
                                    CursorUtils.getLong(cursor, "oldestDate");
                            dates.newestLeadModified =
                                    CursorUtils.getLong(cursor, "newestDate");
                            break;
                    }
                }
            } finally {
                // Closes the cursor even when the query or a read throws.
                CursorUtils.closeQuietly(cursor);
            }
            return dates;
        }
    }

    /**
     * Each field stays 0 when no dated row of its type exists, which the dates callback checks
     * before sending the older pair.
     */
    static final class ModifiedDateRange {
        long newestContactModified;
        long oldestContactModified;
        long newestLeadModified;
        long oldestLeadModified;
    }
    
    public final void fetchContactsAndLeads(int requestCode) {
        announcementCall.markSalesforceContactsRefresh();

        ContactsAndLeadsIdsCallback idsCallback = new ContactsAndLeadsIdsCallback(this, requestCode);
        // One collector is passed to both fetches, so the ids callback runs only once both contact
        // and lead ids have arrived.
        ContactAndLeadIdsCollector listener = new ContactAndLeadIdsCollector(this, idsCallback);

        syncManager.fetch("Contact", SyncManager.keyFor("Contact"),
                new SyncListener(syncManager, listener));
        syncManager.fetch("Lead", SyncManager.keyFor("Lead"),
                new SyncListener(syncManager, listener));
    }
    
    /**
     * The same callback is registered as both response and error listener, so the request reports
     * to it on either outcome. Record queries sent here carry request code 81, while the search in
     * fetchContactsAndLeadsIfStale uses 80.
     */
    final void enqueueRequest(String soql, ResponseCallback finishListener) {
        Request request = new QueryAllCall(soql);
        request.responseListener = finishListener;
        request.errorListener = finishListener;
        AuthorizedRequestQueue queue = requestHelper;
        request.requestCode = 81;
        queue.requestQueue.add(request);
    }
    
    /**
     * Returns true only when it starts a fetch: false for a null or empty key, or when the key was
     * last fetched less than 120000 ms ago. Example: a last fetch 90000 ms ago gives 90000 <
     * 120000 and returns false; one 130000 ms ago starts the fetch.
     */
    public final boolean fetchContactsAndLeadsIfStale(final String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        Long lastFetch = lastFetchTimes.get(key);
        long now = System.currentTimeMillis();
        long timeSinceLastFetch = (lastFetch != null) ? now - lastFetch.longValue() : -1;
        long twoMinutesMillis = 120000;

        if (lastFetch == null || timeSinceLastFetch >= twoMinutesMillis) {
            // Runs once both id sets arrive, and sends a search request whose id query carries the
            // key and both id sets.
            IdsCallback idsCallback = new IdsCallback() {
                @Override public void onIdsLoaded(HashSet<String> contactIds,
                        HashSet<String> leadIds) {

                    SalesforceController controller = SalesforceController.this;
                    SoqlBuilder.IdQuery builder = new SoqlBuilder.IdQuery(key);
                    builder.contactIds = contactIds;
                    builder.leadIds = leadIds;
                    // prepare is applied only when the organisation shows each user only the contacts they own.
                    if (SessionManager.getInstance()
                            .getOrganisation().crmService.enabled) {
                        builder.prepare();
                    }

                    AuthorizedRequestQueue queue = controller.requestHelper;
                    Request request = new SalesforceSearchCall(key, builder.build());
                    request.requestCode = 80;
                    queue.requestQueue.add(request);
                }
            };
            // As in fetchContactsAndLeads, one collector shared by both fetches joins the two id
            // sets.
            ContactAndLeadIdsCollector listener = new ContactAndLeadIdsCollector(this, idsCallback);

            syncManager.fetch("Contact", SyncManager.keyFor("Contact"),
                    new SyncListener(syncManager, listener));
            syncManager.fetch("Lead", SyncManager.keyFor("Lead"),
                    new SyncListener(syncManager, listener));
            return true;
        }

        return false;
    }
}
