/*
 * Sends a catalog's last-viewed time to the server. When the response confirms the time for the
 * same catalog, it stores the time locally and queues a SummaryRequest. parseResponse returns the
 * confirmed time, or null when nothing was written.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class CatalogLastViewedTask extends CacheableRequest {
    private final long accountId;
    private final String catalogId;

    public CatalogLastViewedTask(long accountId, String catalogId, long lastViewedAt) {
        super(1);

        this.accountId = accountId;
        this.catalogId = catalogId;

        // Integer division by 1000 drops the remainder, so 1234567 is sent as 1234.
        params.put("lastViewedAt", lastViewedAt / 1000);
    }

    @Override
    protected String getApiPath() {
        return "catalogs/" + catalogId + ".json?fields=id,lastViewedAt";
    }

    @Override
    public Object parseResponse(Context context, ApiResponse response) {
        JsonObject responseObj = ((JsonElement) response.body).getAsJsonObject();
        JsonObject catalogObj = responseObj.getAsJsonObject("response");
        String id = JsonFields.getString(catalogObj, "id");
        long lastViewedAt = UnreadSummary.parseDate(JsonFields.getString(catalogObj, "lastViewedAt"));

        // If the id does not match or the date parses to 0 or less, local data stays untouched and
        // no SummaryRequest is queued.
        if (TextUtils.equals(id, catalogId) && lastViewedAt > 0) {
            ShowcaseShareWriter writer = new ShowcaseShareWriter(context, accountId);

            ContentValues values = new ContentValues();
            values.put("sr_last_viewed_at", lastViewedAt);
            writer.updateReport(values);

            writer.close();

            // The summary is requested only after the local write and the writer's close, so it
            // follows the stored value.
            V3ApiClient.getInstance().requestQueue.add(new SummaryRequest());

            return lastViewedAt;
        } else {
            return null;
        }
    }
}
