/*
 * Bundles one AssetReportRequest per asset into a single batch call and stores the asset reports
 * it gets back. The constructor builds the sub-requests in asset order and folds their cache keys
 * into the suffix, so a different set of assets or a different share gives a different cache
 * entry. storeResults pairs each element of the batch response with the sub-request at the same
 * index. It collects the parsed asset reports and writes them in one go under reportId.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.evleno.showcasereports.model.ShowcaseAsset;
import com.evleno.showcasereports.model.ShowcaseAssetReport;

import java.util.ArrayList;
import java.util.List;

public final class AssetReportBatchTask extends BatchRequest {
    private final String catalogId;
    private final String assetKeys;
    private final long reportId;

    public AssetReportBatchTask(String catalogId,
                                long reportId,
                                List<ShowcaseAsset> assets) {
        this(catalogId, reportId, assets, -1, null);
    }

    public AssetReportBatchTask(String catalogId,
                                long reportId,
                                List<ShowcaseAsset> assets,
                                long sharedAt,
                                String shareId) {
        this.catalogId = catalogId;
        this.reportId = reportId;
        this.tag = "showcase-report-".concat(String.valueOf(reportId));

        // The suffix is the share id plus "-", followed by "-" and the key of each sub-request.
        // For share "s" and keys k1 and k2 it reads "s--k1-k2"; without a share id it reads
        // "-k1-k2".
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(shareId)) {
            builder.append(shareId).append("-");
        }

        for (ShowcaseAsset asset : assets) {
            AssetReportRequest reportRequest =
                    new AssetReportRequest(catalogId, asset.localId, asset.title, sharedAt, shareId);
            builder.append("-").append(reportRequest.getCacheKey());

            addRequest(reportRequest);
        }

        this.assetKeys = builder.toString();
    }

    @Override
    public Object parseResponse(Context context, ApiResponse response) {
        return storeResults(context, response);
    }

    @Override
    public String getCacheKeyBase() {
        return ResultListener.ShowcaseReporter.buildReportName(catalogId, "asset_reports");
    }

    @Override
    public String getCacheKeySuffix() {
        return assetKeys;
    }

    private Void storeResults(Context context, ApiResponse<JsonElement> response) {
        final JsonArray responses = response.body.getAsJsonArray();
        final List<ShowcaseAssetReport> datas = new ArrayList<>();

        // Each batch entry answers the sub-request at the same index
        int idx = 0;
        // idx is advanced outside the try, so a failing element does not shift the pairing for
        // later elements. A response longer than the request list makes requests.get throw, and
        // that exception is caught and logged like any other.
        for (JsonElement element : responses) {
            try {
                // Each sub-response reuses the batch's status code, headers and cached flag, with
                // its own element as the body.
                ApiResponse<JsonElement> subResponse = new ApiResponse<>(
                        response.statusCode, element, response.headers, response.cached);

                CacheableRequest request = (CacheableRequest) requests.get(idx);
                // Asset reports are collected for one combined write, while any other kind of
                // sub-request parses and handles its own response.
                if (request instanceof AssetReportRequest) {
                    datas.add(((AssetReportRequest) request).parseReport(subResponse));
                } else {
                    request.parseResponse(context, subResponse);
                }
            } catch (Exception e) {
                String message = e.getMessage();
                Logger.warning("BATCH", message, e);
            }

            idx++;
        }

        // With no parsed asset reports the writer is never created. The cache is refreshed only
        // when saveAssetReports succeeds.
        if (!datas.isEmpty()) {
            final ShowcaseAssetReportWriter writer = new ShowcaseAssetReportWriter(context);
            if (writer.saveAssetReports(reportId, datas)) {
                updateCache();
            }
        }

        return null;
    }
}
