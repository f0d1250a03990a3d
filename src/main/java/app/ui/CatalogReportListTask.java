/*
 * Fetches the list of catalog reports in a given sort order, optionally filtered by a search
 * query, and saves them locally. The constructor sets the requested fields and expands contacts
 * plus up to four assets per report. It adds the query parameter only when a query is given.
 * storeReports parses the items one at a time, clears stale cache entries for active reports, and
 * writes every report that parsed in a single save.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.share.model.Sorting;
import com.evleno.showcasereports.model.ShowcaseReport;

import java.util.ArrayList;
import java.util.List;

public final class CatalogReportListTask extends CacheableRequest {
    private final Sorting sorting;
    private final String query;

    public CatalogReportListTask(Sorting sorting, String query) {
        super(0);
        this.sorting = sorting;
        this.query = query;

        String fields = "id,createdAt,pushNotificationsEnabled,lastActivityAt,lastViewedAt,title," +
                "message,revokedAt,numberOfVisits,untrackedPreviewURL," +
                "assets.id,assets.standardId,assets.filetype," +
                "contacts.id,contacts.firstName,contacts.lastName,contacts.emailAddress,contacts.organisationName";

        params.put("fields", fields);
        // assets(offset:0,limit:4) limits the expanded assets to the first four of each report.
        params.put("expand", "contacts,assets(offset:0,limit:4)");
        params.put("sort", sorting.key);

        if (!TextUtils.isEmpty(query)) {
            params.put("query", query);
        }
    }

    @Override
    public Object parseResponse(Context context, ApiResponse response) {
        return storeReports(context, response);
    }

    @Override
    protected String getApiPath() {
        return "catalogs.json";
    }

    @Override
    public String getCacheKeyBase() {
        return "showcase_report_reports";
    }

    @Override
    public String getCacheKeySuffix() {
        // The suffix keeps cached lists apart by sort order and query. Sort key "name" with query
        // "abc" gives "name-abc"; with no query it gives just "name".
        return TextUtils.isEmpty(query)
                ? sorting.key
                : sorting.key + "-" + query;
    }

    private Void storeReports(Context context, ApiResponse<JsonElement> response) {
        JsonObject responseObj = (JsonObject) response.body;
        JsonObject reportsObj = responseObj.getAsJsonObject("response");

        List<ShowcaseReport> reports = new ArrayList<>();

        // Each item is handled in its own try, so a bad item is logged and skipped while the rest
        // are still saved.
        for (JsonElement element : reportsObj.getAsJsonArray("items")) {
            try {
                JsonObject json = element.getAsJsonObject();
                ShowcaseReport report = ReportParser.BigEndianStreamReader.parseReport(json);
                // For active reports, the cache entry named from the report evlenoId is dropped.
                if (report.isActive()) {
                    String key = ResultListener.ShowcaseReporter.buildReportName(report.evlenoId, null);
                    cache.removeKey(key);
                }

                reports.add(report);
            } catch (Exception e) {
                String message = e.getMessage();
                Logger.warning("ShowcaseTheme", message, e);
            }
        }

        // When no report parsed, nothing is written and the cache is not refreshed. updateCache
        // runs only when saveReports succeeds.
        if (!reports.isEmpty()) {
            ShowcaseReportWriter reportWriter = new ShowcaseReportWriter(context);

            if (reportWriter.saveReports(reports)) {
                updateCache();
            }

            reportWriter.close();
        }

        return null;
    }
}
