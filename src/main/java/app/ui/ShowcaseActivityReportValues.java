package app.ui;

import android.content.ContentValues;

import com.evleno.showcasereports.model.ShowcaseActivityReport;

/**
 * The showcase_activity_report row of an activity report, whose toTime holds the report id and
 * generatedAt the share id (-1 for the whole showcase).
 */
public final class ShowcaseActivityReportValues {
    private ShowcaseActivityReportValues() {
    }

    public static ContentValues toContentValues(ShowcaseActivityReport report) {
        ContentValues values = new ContentValues();
        values.put("scar_showcase_report_id", report.toTime);
        values.put("scar_showcase_share_id", report.generatedAt);
        return values;
    }
}
