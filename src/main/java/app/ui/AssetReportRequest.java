/*
 * Builds an API request for the report of one contact-session asset, caches it under a key made
 * from the catalog id and the asset id, and parses the reply into a ShowcaseAssetReport. The
 * constructor keeps the ids that the parser needs and adds a share parameter when a share is
 * involved. parseResponse passes the JSON body to parseReport, which maps the first entry of
 * response.items and throws when that list is empty.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.api.exceptions.SPApiVolleyError;
import com.evleno.showcasereports.model.ShowcaseAssetReport;

import com.evleno.volley.VolleyError;

public final class AssetReportRequest extends CacheableRequest {

    private final String catalogId;
    private final long   reportId;
    private final String assetId;
    private final long   shareId;

    public AssetReportRequest(String catalogId, long reportId, String assetId, long shareId,
            String shareEvlenoId) {
        super(0);

        this.catalogId = catalogId;

        this.reportId = reportId;

        this.assetId = assetId;
        this.shareId = shareId;

        // A shareId of -1 is treated as no share. The parameter is sent only when shareId is not
        // -1 and shareEvlenoId is non-empty.
        if (shareId != -1 && !TextUtils.isEmpty(shareEvlenoId)) {
            params.put("shareId", shareEvlenoId);
        }
    }

    @Override
    protected final String getApiPath() {
        return "contactsessionassets/" + this.assetId + "/reports.json";
    }

    @Override
    public final String getCacheKeyBase() {
        return ResultListener.ShowcaseReporter.buildReportName(catalogId, "asset_report");
    }

    @Override
    public final String getCacheKeySuffix() {
        return this.assetId;
    }

    @Override
    public final Object parseResponse(Context context, ApiResponse apiResponse) throws VolleyError {
        return parseReport(apiResponse);
    }

    public final ShowcaseAssetReport parseReport(ApiResponse<JsonElement> response) throws VolleyError {
        // The body is cast straight to JsonObject. A reply without a response object or an items
        // array fails in these lines with a runtime exception, not with the SPApiVolleyError
        // below.
        JsonObject json     = (JsonObject) response.body;
        JsonObject result   = json.getAsJsonObject("response");
        JsonArray  items    = result.getAsJsonArray("items");

        // Only the first item is mapped. The constructor's reportId and shareId go to the mapper
        // with it.
        if (items.size() > 0) {
            JsonObject item = items.get(0)
                                   .getAsJsonObject();

            return ShowcaseAssetReportMapper.fromJson(reportId, shareId, item);
        }

        throw new SPApiVolleyError("Could not decode showcase asset report!");
    }
}
