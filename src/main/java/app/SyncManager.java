package app;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.crm.model.CrmDefinition;
import com.evleno.crm.model.CrmField;
import com.evleno.login.model.SalesforceAuthInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import app.ui.AuthorizedRequestQueue;
import app.ui.DescribeCall;
import app.ui.DescribeFieldNamesCall;
import app.ui.JsonFields;
import app.ui.Logger;
import app.ui.SessionManager;

/**
 * Learns which fields the connected Salesforce org has for contacts and leads (cached by key), the
 * connected user's id, and the default status of a new task.
 */
public final class SyncManager {

    /** Receives the field set of an object type. */
    public interface IdsListener {
        void onIdsReceived(String type, HashSet<String> ids);
    }

    final Context context;
    final AuthorizedRequestQueue queue;
    /** Field sets by key (keyFor(type)). */
    public final HashMap<String, HashSet<String>> cache = new HashMap<>();
    private String status;

    public SyncManager(Context context, AuthorizedRequestQueue queue) {
        this.context = context;
        this.queue = queue;
    }

    public static String keyFor(String type) {
        return "fields:" + type;
    }

    /** Hands the field set of type to listener, from the cache or from a describe call. */
    public void fetch(String type, String key, SyncListener listener) {
        listener.type = type;
        listener.key = key;
        HashSet<String> fields;
        synchronized (cache) {
            fields = cache.get(key);
        }
        if (fields != null) {
            listener.listener.onIdsReceived(type, fields);
            return;
        }
        DescribeFieldNamesCall call = new DescribeFieldNamesCall(type);
        call.responseListener = listener;
        call.errorListener = listener;
        queue.requestQueue.add(call);
    }

    /**
     * The fields a SalesforceRecord reads, among the described ones: the standard fields, the
     * account of a contact, and the fields of the type's CRM definition.
     */
    static HashSet<String> selectFields(String type, Collection<String> described) {
        HashSet<String> wanted = new HashSet<>();
        wanted.add("Id");
        wanted.add("LastModifiedDate");
        wanted.add("IsDeleted");
        wanted.add("IsConverted");
        wanted.add("ConvertedContactId");
        CrmDefinition definition = SessionManager.getInstance().getDialogTinter()
                .getDefinition("Lead".equals(type) ? 3 : 2);
        if (definition != null) {
            for (CrmField field : definition.fields) {
                if (field.getOriginalName() != null) wanted.add(field.getOriginalName());
            }
        }
        wanted.retainAll(described);
        if ("Contact".equals(type) && described.contains("AccountId")) {
            wanted.add("Account.Id");
            wanted.add("Account.Name");
        }
        return wanted;
    }

    /** The Salesforce user id: the last segment of the identity URL (…/id/orgId/userId). */
    static String currentOwnerId() {
        SalesforceAuthInfo authInfo = SessionManager.getInstance().getUserInfo().salesforceAuthInfo;
        String url = authInfo == null ? null : authInfo.identityUrl;
        if (url == null || url.isEmpty()) return null;
        if (url.endsWith("/")) url = url.substring(0, url.length() - 1);
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public String getOwnerId() {
        return currentOwnerId();
    }

    /**
     * The default value of the Task Status picklist, read once by a blocking describe call; null
     * when it can't be read. Call it off the main thread.
     */
    public synchronized String getStatus() {
        if (status == null) {
            try {
                JsonElement describe = (JsonElement) queue.execute(new DescribeCall("Task"));
                for (JsonElement field : describe.getAsJsonObject().getAsJsonArray("fields")) {
                    JsonObject fieldJson = field.getAsJsonObject();
                    if (!"Status".equals(JsonFields.getString(fieldJson, "name"))) continue;
                    for (JsonElement value : fieldJson.getAsJsonArray("picklistValues")) {
                        JsonObject valueJson = value.getAsJsonObject();
                        if (valueJson.has("defaultValue") && valueJson.get("defaultValue").getAsBoolean()) {
                            status = JsonFields.getString(valueJson, "value");
                        }
                    }
                }
            } catch (Exception e) {
                Logger.warning("SyncManager", e.getMessage(), e);
            }
        }
        return status;
    }
}
