/*
 * Sends a share's last-viewed time to the server. When the response echoes the same share id with
 * a positive date, it writes that date to the local share report identified by reportId and queues
 * a SummaryRequest. parseResponse returns the confirmed time, or null when nothing was written.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class ShareLastViewedTask extends CacheableRequest {
    private final long accountId;
    private final long reportId;
    private final String shareId;

    public ShareLastViewedTask(long accountId, long reportId, String shareId, long lastViewedAt) {
        super(1);

        this.accountId = accountId;
        this.reportId = reportId;
        this.shareId = shareId;

        // Integer division by 1000 drops the remainder, so 1999 is sent as 1.
        params.put("lastViewedAt", lastViewedAt / 1000);
    }

    @Override
    protected String getApiPath() {
        return "catalogshares/" + shareId + ".json?fields=id,lastViewedAt";
    }

    @Override
    public Object parseResponse(Context context, ApiResponse response) {
        JsonObject responseObj = ((JsonElement) response.body).getAsJsonObject();
        JsonObject shareObj = responseObj.getAsJsonObject("response");
        String id = JsonFields.getString(shareObj, "id");
        long lastViewedAt = UnreadSummary.parseDate(JsonFields.getString(shareObj, "lastViewedAt"));

        // Unlike CatalogLastViewedTask, the update targets the single share report given by
        // reportId, through the ssr_last_viewed_at column.
        if (TextUtils.equals(id, shareId) && lastViewedAt > 0) {
            ShowcaseShareWriter writer = new ShowcaseShareWriter(context, accountId);

            ContentValues values = new ContentValues();
            values.put("ssr_last_viewed_at", lastViewedAt);
            writer.updateShareReport(reportId, values);

            writer.close();

            V3ApiClient.getInstance().requestQueue.add(new SummaryRequest());

            return lastViewedAt;
        } else {
            return null;
        }
    }
}
