/*
 * Requests the contact-session assets of a catalog with a fixed field list and parses each item
 * into a ShowcaseAsset. When the list is not empty, it is saved for the report through
 * ShowcaseShareWriter, and the cache is updated when that save reports success. An item that fails
 * to parse is logged and skipped, so the other items are still kept.
 */
package app.ui;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.showcasereports.model.ShowcaseAsset;

import java.util.ArrayList;

public final class ShowcaseAssetsRequest extends CacheableRequest {

    private String catalogId;
    private long   reportId;

    public ShowcaseAssetsRequest(long reportId, String catalogId) {
        super(0);
        // The tag is built from the report id. For example, report 42 gives showcase-report-42.
        tag = "showcase-report-" + reportId;

        this.reportId = reportId;
        this.catalogId = catalogId;

        params.put("expand", "asset");
        // The field list covers the item id and page plus the asset's standardId, name and
        // filetype, which are exactly the fields parseAssets reads.
        params.put("fields", "id,asset.standardId,asset.name,asset.filetype,page");
        // Asks for up to 999 items in one call. No further pages are requested here.
        params.put("limit", 999);
    }

    @Override
    protected final String getApiPath() {
        return "catalogs/" + catalogId + "/contactsessionassets.json";
    }

    @Override
    public final String getCacheKeyBase() {
        return ResultListener.ShowcaseReporter.buildReportName(catalogId, "assets");
    }

    @Override
    public final Object parseResponse(Context context, ApiResponse apiResponse) {
        return parseAssets(context, apiResponse);
    }

    private ArrayList<ShowcaseAsset> parseAssets(Context context, ApiResponse<JsonElement> apiResponse) {
        // A body without response or items throws here, outside the per-item try, so the whole
        // parse fails.
        JsonObject        response = ((JsonObject) apiResponse.body).getAsJsonObject("response");
        JsonArray         items    = response.getAsJsonArray("items");
        ArrayList<ShowcaseAsset> assets   = new ArrayList<>();

        for (JsonElement element : items) {
            try {
                JsonObject itemObject  = element.getAsJsonObject();
                ShowcaseAsset      asset = new ShowcaseAsset();

                // title is filled from the item's id field, and description from the asset's
                // standardId.
                asset.title = JsonFields.getString(itemObject, "id");
                asset.pageCount = JsonFields.getInt(itemObject, "page", -1);

                JsonObject assetObject = itemObject.getAsJsonObject("asset");

                asset.description = JsonFields.getString(assetObject, "standardId");
                asset.fileName = JsonFields.getString(assetObject, "name");
                asset.mimeType = JsonFields.getString(assetObject, "filetype");

                assets.add(asset);
            } catch (Exception ex) {
                Logger.warning(getClass().getSimpleName(), ex.getMessage(), ex);
            }
        }

        // An empty result skips the write, so assets already stored for the report stay as they
        // were.
        if (!assets.isEmpty()) {
            ShowcaseShareWriter showcaseShareWriter = new ShowcaseShareWriter(context, reportId);
            if (showcaseShareWriter.saveAssets(assets)) {
                updateCache();
            }
            // The writer is closed after the save attempt, whether or not saveAssets returned
            // true.
            showcaseShareWriter.close();
        }

        return assets;
    }
}
