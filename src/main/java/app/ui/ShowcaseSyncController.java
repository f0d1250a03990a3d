package app.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.evleno.R;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.api.exceptions.SPApiVolleyError;
import com.evleno.crm.model.CrmSimpleContact;
import com.evleno.crm.salesforce.SalesforceController;
import com.evleno.model.SPUserInfo;
import com.evleno.share.model.Showcase;
import com.evleno.share.model.ShowcaseItem;
import com.evleno.share.sync.ShowcaseSyncException;
import com.evleno.storage.PathManager;
import com.evleno.volley.VolleyError;
import com.evleno.volley.toolbox.Params;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is used for synchronizing showcases with the api
 */
public final class ShowcaseSyncController {

    /**
     * Static, so a sync started from any instance makes later calls return false until it ends. It
     * is cleared in the finally block even when the sync throws.
     */
    private static volatile boolean running = false;
    private final Context context;
    private final long showcaseId;

    /**
     * @param context the context used to sync a showcase
     * @param showcaseId the id of the showcase you want to sync (-1 to sync all ended showcases that are not synced yet)
     */
    public ShowcaseSyncController(Context context, long showcaseId) {
        this.context = context;
        this.showcaseId = showcaseId;
    }

    /**
     * @param context this context will be used to synchronise all ended showcases that are not synced yet
     */
    public ShowcaseSyncController(Context context) {
        // -1 selects the "all ended, unsynced" mode, because loadShowcases only filters by id when
        // showcaseId is greater than -1.
        this(context, -1);
    }

    /**
     * Syncs the showcase with the given id, or all ended showcases that are not synced yet
     * @return false when a sync is already running
     * @throws com.evleno.share.sync.ShowcaseSyncException when the sync fails
     */
    public final boolean syncShowcases() throws ShowcaseSyncException {
        synchronized (ShowcaseSyncController.class) {
            if (running) {
                return false;
            }
            running = true;
        }
        try {
            // Load the showcases to sync
            final ArrayList<Showcase> showcases = loadShowcases();

            if(!showcases.isEmpty()) {

                // Any exception while handling one showcase is rethrown and ends the loop, so the
                // remaining showcases wait for a later run.
                for (Showcase showcase : showcases) {

                    // Load contacts
                    ArrayList<CrmSimpleContact> contacts = loadContacts(showcase.get_id());

                    // Fail if there aren't any contacts
                    if (contacts.isEmpty()) {
                        throw new ShowcaseSyncException("No contacts");
                    }

                    // Synchronise the contacts if necessary
                    if (syncContacts(contacts)) {

                        // Reload contacts from the database if the contacts were synced
                        contacts = loadContacts(showcase.get_id());
                    }

                    // Load attachments
                    ArrayList<ShowcaseItem> items = loadItems(showcase.get_id());

                    // Fetch assets that are not yet synced
                    ArrayList<String> unsyncedAssets = new ArrayList<>(items.size());
                    // An item needs a download when it references an asset id but has no local
                    // asset data yet.
                    for (ShowcaseItem item : items) {
                        if(!TextHelper.isEmpty(item.getAssetId()) && item.getAsset().isEmpty()) {
                            unsyncedAssets.add(item.getAssetId());
                        }
                    }

                    // Download failures are only logged inside downloadAssets. Items whose asset
                    // still could not be fetched are then dropped by the filter below instead of
                    // failing the sync.
                    if(!unsyncedAssets.isEmpty()) {
                        // Fetch all unsynced assets from the api
                        downloadAssets(unsyncedAssets);

                        // Reload the items from the database to use the new asset information
                        items = loadItems(showcase.get_id());
                    }

                    // Remove any items that don't have a corresponding asset
                    Iterator<ShowcaseItem> iterator = items.iterator();
                    // This runs after the reload so that freshly downloaded assets count. Items
                    // with an empty asset id on either side are removed from the payload.
                    while (iterator.hasNext()) {
                        final ShowcaseItem item = iterator.next();
                        if(TextHelper.isEmpty(item.getAsset().getId()) || TextHelper.isEmpty(item.getAssetId())) {
                            iterator.remove();
                        }
                    }

                    // Drop empty showcases
                    if (items.isEmpty()) {
                        // With nothing left to send, the local showcase row is deleted and no
                        // request is made.
                        final Uri uri = ContentUris.appendId(ShowcaseProvider.contentUri.buildUpon(), showcase.get_id()).build();
                        context.getContentResolver().delete(uri, null, null);
                        Crashlytics.log("Showcase removed because it was empty");
                        continue;
                    }

                    // Create request
                    Params params = new Params();

                    // Create the json data
                    JsonObject session = new JsonObject();

                    // This is taken from the filtered list, so more than one remaining item gives
                    // true. It drives both the top-level "type" here and the session "type" in
                    // itemsToJson.
                    boolean isCatalog = items.size() > 1;
                    session.addProperty("emailbody", showcase.getBody());
                    session.addProperty("subject", showcase.getTitle());

                    GetAnnouncementApiCall.SettingsStore settings =
                            new GetAnnouncementApiCall.SettingsStore(context, SessionManager.getInstance());
                    // The bcc property is left out entirely when the setting is empty.
                    String bcc = settings.getSettings().getEmailCrmAddresses();
                    if (!TextHelper.isEmpty(bcc)) {
                        session.addProperty("bcc", bcc);
                    }

                    session.addProperty("sendToSelf", showcase.isSendToMyself());
                    if(!TextHelper.isEmpty(showcase.getCollectionEvlenoId())) {
                        session.addProperty("collectionId", showcase.getCollectionEvlenoId());
                    }
                    if(!TextHelper.isEmpty(showcase.getThemeId())) {
                        session.addProperty("catalogSettingsId", showcase.getThemeId());
                    }
                    if(!TextHelper.isEmpty(showcase.getLanguage())) {
                        session.addProperty("culture", showcase.getLanguage());
                    }
                    session.add("contacts", contactsToJson(contacts));
                    session.add("session", itemsToJson(items, isCatalog));
                    session.addProperty("type", isCatalog ? "multiple" : "single");

                    PathManager pathManager = SessionManager.getInstance().getPathManager();
                    // The file name is fixed, so each showcase overwrites the payload written for
                    // the previous one.
                    String temporaryPath = pathManager.tempPath + File.separatorChar + "ContactSession.json";
                    File file = new File(temporaryPath);
                    FileUtils.writeToFile(session.toString(), file);
                    // "data" is attached only when the write produced a non-empty file; otherwise
                    // the request goes out without it.
                    if(file.exists() && file.length() > 0) {
                        params.put("data", file);
                    }

                    ShowcaseSyncApiCall request = new ShowcaseSyncApiCall(showcase.get_id());
                    try {
                        // The returned id becomes the catalog id in the Salesforce activity
                        // description.
                        String shareId = (String) V3ApiClient.getInstance().execute(request, params);
                        if (CrmConfig.SingletonHolder.INSTANCE.isCrmAvailable()) {
                            createSalesforceActivities(showcase, items, contacts, shareId);
                        }
                    } catch (SPApiVolleyError e) {
                        // A 409 deletes the local showcase and the loop moves on. Any other
                        // SPApiVolleyError is swallowed as well and leaves the showcase for a
                        // later run.
                        if (e.networkResponse != null && e.networkResponse.statusCode == 409) {
                            final Uri uri = ContentUris.appendId(ShowcaseProvider.contentUri.buildUpon(), showcase.get_id()).build();
                            context.getContentResolver().delete(uri, null, null);
                            Crashlytics.log("Showcase removed because api returned 409");
                        }
                    } catch (VolleyError e) {
                        // Any other Volley error aborts the whole sync.
                        throw new ShowcaseSyncException(e.getMessage(), e);
                    }
                }
            }
        } catch(Exception e) {
            // Everything is wrapped here, including ShowcaseSyncException thrown above, so callers
            // see a single exception type.
            throw new ShowcaseSyncException(e.getMessage(), e);
        } finally {
            running = false;
        }
        return true;
    }

    /**
     * Fetches the showcase with the given id, or all ended showcases that are not synced yet
     * @return a list with the showcases to sync
     */
    private ArrayList<Showcase> loadShowcases() {
        final ArrayList<Showcase> showcases = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selection;

            // Any non-negative id is an exact match. Otherwise only ended showcases with pc_synced
            // 0 or NULL are picked.
            if(showcaseId > -1) {
                selection = "_id=" + showcaseId;
            } else {
                selection = "(pc_synced=0 OR pc_synced IS NULL) AND pc_timestamp_ended IS NOT NULL";
            }
            cursor = context.getContentResolver().query(ShowcaseProvider.contentUri, null, selection, null, null);
            while (cursor != null && cursor.moveToNext()) {
                final Showcase showcase = new Showcase();
                PersonalCatalogTable.fromCursor(showcase, cursor);
                showcases.add(showcase);
            }
        } catch (Exception e) {
            // Query errors are only logged. The empty list then makes syncShowcases return true
            // without sending anything.
            Logger.error("SyncShowcaseController", e.getMessage(), e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return showcases;
    }

    /**
     * Fetches unsynced assets with the given ids from the api and saves them to the local asset table
     * @param unsyncedAssets the ids of assets that should be synchronised with the api
     */
    private void downloadAssets(List<String> unsyncedAssets) {
        for (String uri : unsyncedAssets) {
            try {
                AssetInfoRequest uploadedAsset = new AssetInfoRequest(uri);
                Asset asset = V3ApiClient.getInstance().execute(uploadedAsset);
                // A null response is turned into an exception so it is logged like a network
                // failure. Each id is fetched on its own, so one failure does not stop the rest.
                if(asset != null) {
                    SQLiteDatabase db = DatabaseManager.getHelper(context).getWritableDatabase();
                    // insertOrThrow failures are not caught here and end the whole sync.
                    db.insertOrThrow("assets", null, asset.toContentValues());
                } else {
                    throw new IllegalArgumentException("uploaded asset was null");
                }
            } catch (VolleyError | IllegalArgumentException e) {
                Logger.debug("SyncShowcaseController", "Unable to fetch asset from the API", e);
            }
        }
    }

    /**
     * Creates all unsaved contacts
     * @return whether there were any unsaved contacts
     */
    private boolean syncContacts(ArrayList<CrmSimpleContact> contacts) throws ShowcaseSyncException {

        long ids[] = new long[0];

        // Add all unsynced contacts to an array
        for (CrmSimpleContact contact : contacts) {
            // A contact counts as unsynced when it has no evleno id or is flagged as not synced.
            if (TextHelper.isEmpty(contact.getEvlenoId()) || !contact.isSynced()) {
                ids = Arrays.copyOf(ids, ids.length + 1);
                ids[ids.length - 1] = contact.getId();
            }
        }

        // Synchronise the contacts if necessary
        if (ids.length > 0) {
            try {
                new ContactShareTask(context, ids).execute();
                // Returning true makes the caller reload the contacts so that the new evleno ids
                // reach the payload.
                return true;
            } catch (Exception e) {
                throw new ShowcaseSyncException(e.getMessage(), e);
            }
        }
        return false;
    }

    /**
     * Returns a list of contacts in a json array
     * @return a list of contacts in a json array
     */
    private static JsonElement contactsToJson(ArrayList<CrmSimpleContact> contacts) {
        final JsonArray json = new JsonArray();

        for (CrmSimpleContact contact : contacts) {
            // Only the evleno id is sent, so this relies on syncContacts having filled it in.
            json.add(new JsonPrimitive(contact.getEvlenoId()));
        }
        return json;
    }

    /**
     * Converts the showcase items to json data
     */
    private static JsonElement itemsToJson(ArrayList<ShowcaseItem> items, boolean isCatalog) {
        JsonArray json = new JsonArray();
        for (ShowcaseItem item : items) {
            JsonObject jsonItem = new JsonObject();
            jsonItem.addProperty("assetId", item.getAssetId());
            // The timestamp is sent divided by 1000, e.g. 1500000 becomes 1500.
            jsonItem.addProperty("timestamp", item.getTimestamp() / 1000);
            // A negative page means no page, and the field is omitted.
            if(item.getPage() >= 0) {
                jsonItem.addProperty("page", item.getPage());
            }

            if(item.getJsonData() != null && item.getJsonData().length > 0) {
                final JsonParser parser = new JsonParser();
                // The bytes are decoded with the platform default charset and embedded as parsed
                // JSON. Malformed data throws and aborts the sync through the outer catch.
                jsonItem.add("annotations", parser.parse(new String(item.getJsonData())));
            }
            json.add(jsonItem);
        }

        JsonObject jsonSession = new JsonObject();
        // Gson stores a null value as JsonNull, so "notes" is serialised as an explicit null.
        jsonSession.add("notes", null);
        jsonSession.add("attachments", json);
        jsonSession.addProperty("type", isCatalog ? "catalog" : "attachment");
        return jsonSession;
    }

    /**
     * Opens a cursor to fetch all contacts from the given showcase
     * @param showcaseId the showcase id
     * @return an array containing all contacts
     */
    private ArrayList<CrmSimpleContact> loadContacts(long showcaseId) {
        final ArrayList<CrmSimpleContact> contacts = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ShowcaseProvider.getContactsUri(showcaseId), null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                contacts.add(new CrmSimpleContact(cursor, null));
            }
        } catch (Exception e) {
            // Errors are only logged. The resulting empty list makes syncShowcases fail with "No
            // contacts".
            Logger.warning("SCS", e.getMessage(), e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return contacts;
    }

    /**
     * Opens a cursor to fetch items for the given showcase
     *
     * @param showcaseId the showcase id
     * @return an array containing all items
     */
    private ArrayList<ShowcaseItem> loadItems(long showcaseId) throws ShowcaseSyncException {
        ArrayList<ShowcaseItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ShowcaseProvider.getItemsUri(showcaseId), null, null, null, null);
            while (cursor != null &&  cursor.moveToNext()) {
                final ShowcaseItem item = new ShowcaseItem(cursor);
                items.add(item);
            }
        } catch (Exception e) {
            // Unlike loadContacts, a query failure here aborts the sync.
            throw new ShowcaseSyncException(e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return items;
    }

    /**
     * Schedules a request to create a salesforce activity for each contact in the contacts list.
     *
     * @param showcase the showcase where attachments have been shared
     * @param items a list of attachments that have been shared
     * @param contacts a list of contacts that have received attachments
     * @param catalogId the catalogId generated by the backend.
     */
    private void createSalesforceActivities(Showcase showcase, ArrayList<ShowcaseItem> items, ArrayList<CrmSimpleContact> contacts, String catalogId) {
        String status = SalesforceController.Instances.instance.syncManager.getStatus();

        if (TextHelper.isEmpty(status)) {
            status = "Closed";
        }
        final String title = "Evleno Share - " + showcase.getTitle();
        final String ownerId = SalesforceController.Instances.instance.syncManager.getOwnerId();

        final Map<String, String> accountNames = SalesforceController.fetchAccountIds(contacts);

        String description = buildActivityDescription(items, contacts, catalogId);

        boolean atLeastOne = false;
        for (CrmSimpleContact item : contacts) {
            // |= does not short-circuit, so every contact is tried, and the result records whether
            // at least one activity was queued.
            atLeastOne |= enqueueSalesforceActivity(title, description, showcase.getStartTime(), showcase.getEndTime(), ownerId, accountNames, status, item);
        }

        if (!atLeastOne) {
            // If no contact had a crm id, a single activity without a linked contact is queued so
            // the share is still recorded.
            enqueueSalesforceActivity(title, description, showcase.getStartTime(), showcase.getEndTime(), ownerId, accountNames, status, null);
        }
    }

    /**
     * A sales force activity should contain the logs in a human readable format.
     * @param items a list of attachments that have been shared
     * @param contacts a list of contacts that have received attachments
     * @param catalogId the catalogId generated by the backend.
     */
    private String buildActivityDescription(ArrayList<ShowcaseItem> items, ArrayList<CrmSimpleContact> contacts, String catalogId) {
        final SessionSource session = SessionManager.getInstance();
        final Organisation organisation = session.getOrganisation();
        final SPUserInfo userInfo = session.getUserInfo();
        final String url = "https://" + organisation.alias + "." + userInfo.environment.getDomain() + '/';
        final String catalogPath = "catalog/" + catalogId;

        StringBuilder logBuilder = new StringBuilder();
        for (CrmSimpleContact contact: contacts) {
            String name = DisplayNames.join(contact.getFirstName(), contact.getLastName());
            if (!TextHelper.isEmpty(name)) {
                // The name prefix is skipped when both names produce an empty string. Each
                // recipient line ends in "\n\r".
                logBuilder.append(name).append(" : ");
            }
            logBuilder.append(contact.getEmail()).append("\n\r");
        }

        String entryText;
        StringBuilder fileBuilder = new StringBuilder();
        for (ShowcaseItem item : items) {
            fileBuilder.append(item.getAssetName()).append("\n\r");
        }
        entryText = fileBuilder.toString();

        // The string resource is expected to hold the {url}, {files} and {recipients}
        // placeholders.
        return context.getString(R.string.showcase_salesforce_activity_description)
                .replace("{url}", url + catalogPath)
                .replace("{files}", entryText)
                .replace("{recipients}", logBuilder.toString());
    }

    /**
     * Salesforce tasks: the contact should have a crmId.
     * Use this method to enqueue a sync operation for a contact.
     *
     * @param title the title of the task
     * @param description the task description
     * @param startTime the timestamp of the start
     * @param endTime the timestamp of the end
     * @param ownerId the salesforce user id.
     * @param contact this contact will be linked with the activity
     * @return Whether the operation was added to the pending operations
     */
    private static boolean enqueueSalesforceActivity(String title, String description, final long startTime, final long endTime, String ownerId, Map<String, String> accountIds, String status, CrmSimpleContact contact) {
        // A null contact queues an unlinked activity. A contact without a crm id is skipped and
        // reports false.
        if (contact != null && TextHelper.isEmpty(contact.getCrmId())) {
            return false;
        }
        final SalesforceActivity activity = SalesforceActivity.FACTORY.create(title, startTime, endTime, description, status, ownerId, contact);
        if (null != contact && accountIds != null) {
            // Contacts whose account id has no entry in the map get no opportunity.
            activity.whatId = accountIds.get(contact.getAccountId());
        }
        final TaskCreateCall createCall = new TaskCreateCall(activity);
        SalesforceController.Instances.instance.requestHelper.requestQueue.add(createCall);
        return true;
    }
}
