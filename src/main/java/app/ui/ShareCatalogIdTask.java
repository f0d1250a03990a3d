/*
 * Looks up which catalog a share belongs to. It requests the share with its catalog expanded and
 * returns the catalog id, or null when the response id differs from the requested share id.
 */
package app.ui;

import android.content.Context;

import com.google.gson.JsonObject;

public final class ShareCatalogIdTask extends CacheableRequest {
    private final String shareId;

    public ShareCatalogIdTask(String shareId) {
        super(0);
        this.shareId = shareId;
        params.put("expand", "catalog");
        params.put("fields", "id,catalog.id");
    }

    @Override
    public Object parseResponse(Context context, ApiResponse response) {
        JsonObject responseObj = ((JsonObject) response.body).getAsJsonObject("response");

        // shareId must be non-null, since equals is called on it.
        if (shareId.equals(JsonFields.getString(responseObj, "id"))) {
            return JsonFields.getString(responseObj.getAsJsonObject("catalog"), "id");
        }

        return null;
    }

    @Override
    protected String getApiPath() {
        return "catalogshares/" + shareId + ".json";
    }
}
