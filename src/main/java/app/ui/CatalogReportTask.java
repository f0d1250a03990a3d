/*
 * Fetches a single catalog report by catalog id and saves it locally. It requests the same fields
 * and expansions as CatalogReportListTask but sends no sort or query. parseReport returns the
 * parsed ShowcaseReport to the caller.
 */
package app.ui;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.showcasereports.model.ShowcaseReport;

public final class CatalogReportTask extends CacheableRequest {
    private final String catalogId;

    public CatalogReportTask(String catalogId) {
        super(0);
        this.catalogId = catalogId;

        String fields = "id,createdAt,pushNotificationsEnabled,lastActivityAt,lastViewedAt,title," +
                "message,revokedAt,numberOfVisits,untrackedPreviewURL," +
                "assets.id,assets.standardId,assets.filetype," +
                "contacts.id,contacts.firstName,contacts.lastName,contacts.emailAddress,contacts.organisationName";

        params.put("fields", fields);
        // As in the list request, only the first four assets of the report are expanded.
        params.put("expand", "contacts,assets(offset:0,limit:4)");
    }

    @Override
    public Object parseResponse(Context context, ApiResponse response) {
        return parseReport(context, response);
    }

    @Override
    protected String getApiPath() {
        return "catalogs/" + catalogId + ".json";
    }

    /**
     * Parsing, cache clearing and saving share one try block. If parsing throws, null is returned.
     * If a later step throws, the report that was already parsed is still returned. In both cases
     * the error is only logged.
     */
    private ShowcaseReport parseReport(Context context, ApiResponse<JsonElement> response) {
        JsonObject responseObj = (JsonObject) response.body;
        JsonObject reportObj = responseObj.getAsJsonObject("response");

        ShowcaseReport report = null;

        try {
            report = ReportParser.BigEndianStreamReader.parseReport(reportObj);

            // As in the list task, an active report drops the cache entry named from its evlenoId.
            if (report.isActive()) {
                String key = ResultListener.ShowcaseReporter.buildReportName(report.evlenoId, null);
                cache.removeKey(key);
            }

            ShowcaseReportWriter reportWriter = new ShowcaseReportWriter(context);
            reportWriter.saveReport(report);
            reportWriter.close();
        } catch (Exception e) {
            String message = e.getMessage();
            Logger.warning("Showcase", message, e);
        }

        return report;
    }
}
