/*
 * Requests a catalog's activity feed, turns each returned item into a report entry, saves the
 * report locally and returns it. The constructor fixes the query: the requested fields, the
 * expanded relations and a limit of 200 items, plus a shareId filter for shared reports only.
 * parseResponse maps items through ShowcaseActivityReportEntryMapper, stores the result through
 * ShowcaseActivityReportDao and refreshes the cache only when the save succeeds. The cache key
 * combines the catalog's "activities" report name with the share id, if there is one.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.showcasereports.model.ShowcaseActivityReport;
import com.evleno.showcasereports.model.ShowcaseActivityReportEntry;

public final class ActivityReportTask extends CacheableRequest {
    private final String catalogId;
    private final long reportId;
    private final long sharedAt;
    private final String shareId;

    public ActivityReportTask(long reportId, String catalogId) {
        // Passing -1 and null marks the report as not shared, so the constructor adds no shareId
        // parameter.
        this(reportId, catalogId, -1, null);
    }

    public ActivityReportTask(long reportId, String catalogId, long sharedAt, String shareId) {
        super(0);
        this.tag = "showcase-report-".concat(String.valueOf(reportId));
        this.reportId = reportId;
        this.catalogId = catalogId;
        this.sharedAt = sharedAt;
        this.shareId = shareId;

        // Both values are needed. A share id paired with sharedAt -1 is not sent as a parameter,
        // yet it still becomes the cache key suffix.
        if (sharedAt != -1 && !TextUtils.isEmpty(shareId)) {
            params.put("shareId", shareId);
        }

        String fields = "type,createdAt,startedAt,endedAt,objectId,contacts," +
                "assets.standardId,assets.filetype,assets.name," +
                "contactActor.id,contactActor.firstName,contactActor.lastName," +
                "contactActor.emailAddress,contactActor.organisationName";
        params.put("fields", fields);
        params.put("expand", "assets,contactActor,contacts");
        params.put("limit", 200);
    }

    @Override
    public Object parseResponse(Context context, ApiResponse response) {
        JsonObject responseObj = (JsonObject) response.body;
        JsonObject activityObj = responseObj.getAsJsonObject("response");

        // toTime takes the reportId, and generatedAt takes the sharedAt value, which is -1 for an
        // unshared report.
        final ShowcaseActivityReport report = new ShowcaseActivityReport();
        report.toTime = reportId;
        report.generatedAt = sharedAt;

        for (JsonElement el : activityObj.getAsJsonArray("items")) {
            ShowcaseActivityReportEntry entry =
                    ShowcaseActivityReportEntryMapper.fromJson(el.getAsJsonObject());

            // Entries keep the order of the response items; an entry with eventType 0 is left out.
            if (entry.eventType != 0) {
                report.entries.add(entry);
            }
        }

        final ShowcaseActivityReportDao dao = new ShowcaseActivityReportDao(context);
        // The cache is refreshed only when save reports success. The DAO is closed afterwards in
        // both cases.
        if (dao.save(report)) {
            updateCache();
        }
        dao.close();

        return report;
    }

    @Override
    protected String getApiPath() {
        return "catalogs/" + catalogId + "/catalogactivities.json";
    }

    @Override
    public String getCacheKeyBase() {
        return ResultListener.ShowcaseReporter.buildReportName(catalogId, "activities");
    }

    @Override
    public String getCacheKeySuffix() {
        return (!TextUtils.isEmpty(shareId)) ? shareId : "";
    }
}
