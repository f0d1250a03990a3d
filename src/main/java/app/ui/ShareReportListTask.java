/*
 * Fetches every share of a catalog, with its contact and tracking counters, and turns each share
 * into a ShowcaseShareReport saved for the account. The constructor fixes the expanded contact and
 * the long field list, and storeShareReports parses the response items one by one. Items sent to
 * self are skipped, and items that fail are logged and dropped without affecting the others. The
 * whole batch is saved through ShowcaseShareWriter, and the cache is refreshed only after a
 * successful save. The cache key uses the catalog's "shares" report name.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evleno.showcasereports.model.ShowcaseShareReport;

import java.util.ArrayList;
import java.util.List;

public final class ShareReportListTask extends CacheableRequest {
    private final String catalogId;
    private final long accountId;

    public ShareReportListTask(long accountId, String catalogId) {
        super(0);
        // The tag holds the local report id (accountId), so the report screen can cancel the request.
        this.tag = "showcase-report-".concat(String.valueOf(accountId));

        this.accountId = accountId;
        this.catalogId = catalogId;

        // Expanding contact makes the share's contact come back as an object, which
        // storeShareReports reads with getAsJsonObject("contact").
        params.put("expand", "contact");

        // Each field read in storeShareReports must appear in this list. A boolean missing from
        // the response reads as false, and a counter reads as 0.
        String fields = "id,emailBody,mailSucceeded,sharedAt,revokedAt,bcc,lastActivityAt,lastViewedAt," +
                "subject,sentToSelf,contact,resharedFromCatalogShare,emailOpens,catalogViews," +
                "contactSessionAssetViews,contactSessionAssetCount,contactSessionAssetDownloads" +
                ",contactReshareCount,uniqueContactSessionAssetViews,uniqueContactSessionAssetDownloads"
                + ",isExternalEmail,who,isLink";

        params.put("fields", fields);
    }

    @Override
    public Object parseResponse(Context context, ApiResponse response) {
        return storeShareReports(context, response);
    }

    @Override
    protected String getApiPath() {
        return "catalogs/" + catalogId + "/catalogshares.json";
    }

    @Override
    public String getCacheKeyBase() {
        return ResultListener.ShowcaseReporter.buildReportName(catalogId, "shares");
    }

    private Void storeShareReports(Context context, ApiResponse<JsonElement> response) {
        JsonObject responseObj = (JsonObject) response.body;
        JsonObject reportsObj = responseObj.getAsJsonObject("response");

        final List<ShowcaseShareReport> reports = new ArrayList<>();

        for (JsonElement element : reportsObj.getAsJsonArray("items")) {
            try {
                // getAsJsonObject throws for an item that is not an object, and the catch below
                // then logs and skips that item.
                JsonObject object = element.getAsJsonObject();
                if (object != null) {
                    JsonElement sentToSelfElement = object.get("sentToSelf");
                    // Because && binds tighter than ?:, a missing or non-primitive sentToSelf
                    // counts as false. The same pattern reads isExternalEmail, isLink and
                    // mailSucceeded below.
                    boolean sentToSelf = sentToSelfElement != null && (sentToSelfElement instanceof JsonPrimitive) ? sentToSelfElement.getAsBoolean() : false;
                    // Shares sent to oneself are not reported
                    if(sentToSelf) {
                        continue;
                    }
                }
                JsonObject json = element.getAsJsonObject();
                ShowcaseShareReport report = new ShowcaseShareReport();

                // The share id is stored in recipientEmail and is required. An item without one
                // throws, is logged, and is skipped.
                report.recipientEmail = JsonFields.getString(json, "id");
                if (TextUtils.isEmpty(report.recipientEmail)) {
                    throw new IllegalArgumentException("id cannot be empty!");
                }
                report.subject = JsonFields.getString(json, "subject");
                report.body = JsonFields.getString(json, "emailBody");

                // Contact fields are stored as they stand: id in country, firstName in city,
                // lastName in ipAddress, organisationName in userAgent and emailAddress in
                // referrer.
                JsonObject contact = json.getAsJsonObject("contact");
                report.country = JsonFields.getString(contact, "id");
                report.city = JsonFields.getString(contact, "firstName");
                report.ipAddress = JsonFields.getString(contact, "lastName");
                report.userAgent = JsonFields.getString(contact, "organisationName");
                report.referrer = JsonFields.getString(contact, "emailAddress");

                JsonElement externalEmailElement = json.get("isExternalEmail");
                boolean isExternalEmail = (externalEmailElement != null && (externalEmailElement instanceof JsonPrimitive)
                        ? externalEmailElement.getAsBoolean() : false);
                // isExternalEmail is stored in isLocked, and isLink below is stored in isDeleted.
                report.isLocked = isExternalEmail;

                JsonElement linkElement = json.get("isLink");
                boolean isLink = (linkElement != null && (linkElement instanceof JsonPrimitive) ?
                        linkElement.getAsBoolean() : false);
                report.isDeleted = isLink;

                JsonElement whoElement = json.get("who");
                // Device details are read only when both who and its device are JSON objects:
                // platform goes into title, browser into senderName and version into message.
                // deviceName goes into company whenever who is an object, even without a device.
                if(whoElement!=null && whoElement.isJsonObject()){
                    JsonElement deviceElement = whoElement.getAsJsonObject().get("device");
                    if(deviceElement!=null && deviceElement.isJsonObject()){
                        report.title = JsonFields.getString(deviceElement.getAsJsonObject(), "platform");
                        report.senderName = JsonFields.getString(deviceElement.getAsJsonObject(), "browser");
                        report.message = JsonFields.getString(deviceElement.getAsJsonObject(), "version");
                    }
                    report.company = JsonFields.getString(whoElement.getAsJsonObject(), "deviceName");
                }

                // All three timestamps go through UnreadSummary.parseDate: sharedAt into
                // createdTime, lastActivityAt into expiryTime and lastViewedAt into accessTime.
                report.createdTime = UnreadSummary.parseDate(JsonFields.getString(json, "sharedAt"));
                report.expiryTime = UnreadSummary.parseDate(JsonFields.getString(json, "lastActivityAt"));
                report.accessTime = UnreadSummary.parseDate(JsonFields.getString(json, "lastViewedAt"));

                JsonElement mailSucceededElement = json.get("mailSucceeded");
                // mailSucceeded is stored in isOpened.
                boolean isOpened = (mailSucceededElement != null && (mailSucceededElement instanceof JsonPrimitive)) ? mailSucceededElement.getAsBoolean() : false;
                report.isOpened = isOpened;

                // resharedFromEvlenoId holds the id of the share this one was reshared from, and
                // stays unset when it was not reshared.
                JsonElement resharedFrom = json.get("resharedFromCatalogShare");
                if(resharedFrom!=null && resharedFrom.isJsonObject()){
                    report.resharedFromEvlenoId = JsonFields.getString(resharedFrom.getAsJsonObject(), "id");
                }

                // Each counter defaults to 0 when absent. emailOpens goes into viewCount,
                // catalogViews into downloadCount, contactSessionAssetCount into pageCount,
                // contactSessionAssetViews into durationSeconds, contactSessionAssetDownloads into
                // openCount and contactReshareCount into forwardCount. The unique views and
                // downloads go into printCount and saveCount.
                report.viewCount = JsonFields.getInt(json, "emailOpens", 0);
                report.downloadCount = JsonFields.getInt(json, "catalogViews", 0);
                report.pageCount = JsonFields.getInt(json, "contactSessionAssetCount", 0);
                report.durationSeconds = JsonFields.getInt(json, "contactSessionAssetViews", 0);
                report.openCount = JsonFields.getInt(json, "contactSessionAssetDownloads", 0);
                report.forwardCount = JsonFields.getInt(json, "contactReshareCount", 0);
                report.printCount = JsonFields.getInt(json, "uniqueContactSessionAssetViews", 0);
                report.saveCount = JsonFields.getInt(json, "uniqueContactSessionAssetDownloads", 0);

                reports.add(report);
            } catch (Exception e) {
                String message = e.getMessage();
                Logger.warning("ShowcaseTheme", message, e);
            }
        }

        // Nothing is written when every item was skipped. The writer is scoped to accountId, and
        // updateCache runs only if saveShareReports succeeds.
        if (!reports.isEmpty()) {
            ShowcaseShareWriter writer = new ShowcaseShareWriter(context, accountId);

            if (writer.saveShareReports(reports)) {
                updateCache();
            }

            writer.close();
        }

        return null;
    }
}
