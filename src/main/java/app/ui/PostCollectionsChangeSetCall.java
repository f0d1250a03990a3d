/*
 * Posts a change set of collections as a JSON body to the collectionschangeset path and applies
 * the server's reply. parseResponse reads the reply's collections into a ContentPickerValidator,
 * hands it to CollectionStore.syncCollections, and stores the reply's version in the settings only
 * when that sync succeeds. With reset set, the constructor clears those stored settings first and
 * the call carries reset_changeset=true.
 */
package app.ui;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.content.collections.model.Collection;

import java.util.HashMap;
import java.util.Iterator;

public final class PostCollectionsChangeSetCall extends CacheableRequest {
    private final String body;
    private final boolean forceSync;

    @Override
    public final Object parseResponse(Context context, ApiResponse response) {
        return syncCollections(context, response);
    }

    public PostCollectionsChangeSetCall(Context context, String string, boolean force, boolean reset) {
        super(1);

        body = string;
        forceSync = force;
        if (reset) {
            GetAnnouncementApiCall.SettingsStore ss = new GetAnnouncementApiCall.SettingsStore(context, SessionManager.getSession());
            ss.getLonelySettings().reset();

            HashMap<String, Object> params = new HashMap<>();
            params.put("reset_changeset", "true");
            addParams(params);
        }
    }

    /** The body is the change set, so the reset flag goes in the query. */
    @Override
    public final String getUrl() {
        String url = super.getUrl();
        if (params != null && params.containsKey("reset_changeset")) {
            // Uses "&" when the URL already has a query and "?" otherwise:
            // ".../collectionschangeset" gains "?reset_changeset=true", while ".../x?a=1" gains
            // "&reset_changeset=true".
            url += (url.indexOf('?') >= 0 ? "&" : "?") + "reset_changeset=true";
        }
        return url;
    }

    @Override
    public final byte[] getBody() {
        // Encodes the body with the platform default charset.
        return body.getBytes();
    }

    @Override
    public final String getBodyContentType() {
        return "application/json";
    }

    @Override
    protected final String getApiPath() {
        return "collectionschangeset";
    }

    private Boolean syncCollections(Context context, ApiResponse<JsonElement> response) {
        JsonObject root = ((JsonObject) response.body).getAsJsonObject("response");

        ContentPickerValidator changeSet = new ContentPickerValidator();
        changeSet.setStatus(JsonFields.getString(root, "status"));
        // itemCount carries the reply's change-set version, 0 when absent, and is the value saved
        // after a successful sync.
        changeSet.itemCount = JsonFields.getInt(root, "version", 0);

        JsonArray jsonArray = root.getAsJsonArray("collections");
        if (jsonArray != null && jsonArray.size() > 0) {
            int index = 0;
            Iterator it = jsonArray.iterator();
            while (it.hasNext()) {
                JsonObject jsonCollection = ((JsonElement) it.next()).getAsJsonObject();
                // Each collection gets its index in the reply array as its item count value.
                Collection collection = CollectionMapper.fromJson(jsonCollection, index);
                changeSet.collections.add(collection);
                index++;
            }
        }

        CollectionStore store = new CollectionStore(context);

        boolean success = false;
        // Any exception from the store is logged and leaves success false, so the version is not
        // saved.
        try {
            success = store.syncCollections(changeSet, forceSync);
            if (success) {
                GetAnnouncementApiCall.SettingsStore ss = new GetAnnouncementApiCall.SettingsStore(context, SessionManager.getSession());
                ss.getLonelySettings().setChangeSetVersion(changeSet.itemCount);
            }
            Logger.debug("PostCollectionsChangeSetApiCall", "Finished Syncing Collections");
        } catch (Exception e) {
            // An IllegalStateException from crash reporting is caught on its own so the original
            // error still reaches the error log.
            try {
                Crashlytics.logException(e);
            } catch (IllegalStateException ise) {
                Logger.warning("SPC", ise.getMessage(), ise);
            }
            Logger.error("PostCollectionsChangeSetApiCall", e.getMessage(), e);
        }
        return success;
    }
}
