/*
 * Maps asset report data between API JSON, ContentValues for inserts, and view models filled from
 * cursor rows. fromJson builds totals and per-page entries from the API. fillViewModel reads the
 * report and asset columns from a cursor row and builds a preview. It then runs a separate content
 * query that loads the page entries for the record id it has just set.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.showcasereports.model.ShowcaseAssetReport;
import com.evleno.showcasereports.model.ShowcaseAssetReportPageEntry;
import com.evleno.showcasereports.viewmodel.ShowcaseAssetReportViewModel;

/**
 * Responsible for mapping property values of {@link
 * com.evleno.showcasereports.model.ShowcaseAssetReport} between database rows and memory instances
 * and API JSON payloads.
 */
public final class ShowcaseAssetReportMapper {
  /**
   * Projection for the cursor that fillViewModel reads; "_id" is qualified with the sar alias so
   * it names the report row.
   */
  public static final String[] columns =
      new String[] {
        "sar._id",
        "sar_showcase_asset_id",
        "sar_showcase_share_id",
        "sar_view_count",
        "sar_download_count",
        "sar_unique_view_count",
        "sar_shares_count",
        "sar_total_view_duration",
        "sa_page",
        "sa_evleno_id",
        "sa_asset_id",
        "sa_asset_type",
        "sa_asset_name",
        "asset_id",
        "asset_name",
        "asset_displayname",
        "asset_type",
        "asset_pdf_view_uri",
        "asset_preview_url",
        "asset_url",
        "asset_poster_image",
        "asset_is_personal"
      };

  /**
   * Writes only the totals; page entries are not part of these values.
   */
  public static ContentValues toContentValues(ShowcaseAssetReport report) {
    ContentValues v = new ContentValues();
    v.put("sar_showcase_asset_id", report.showcaseAssetId);
    v.put("sar_showcase_share_id", report.showcaseShareId);
    v.put("sar_view_count", report.viewCount);
    v.put("sar_download_count", report.downloadCount);
    v.put("sar_unique_view_count", report.uniqueViewCount);
    v.put("sar_shares_count", report.shareCount);
    v.put("sar_total_view_duration", report.totalDuration);

    return v;
  }

  public static ShowcaseAssetReport fromJson(
      long showcaseAssetId, long showcaseShareId, JsonObject from) {
    ShowcaseAssetReport report = new ShowcaseAssetReport();

    report.showcaseAssetId = showcaseAssetId;
    report.showcaseShareId = showcaseShareId;

    // A missing count in "totals" becomes 0, so a report with no activity stores zeros rather than
    // failing.
    JsonObject totalSource = from.getAsJsonObject("totals");
    report.viewCount = JsonFields.getInt(totalSource, "viewCount", 0);
    report.shareCount = JsonFields.getInt(totalSource, "catalogShares", 0);
    report.downloadCount = JsonFields.getInt(totalSource, "downloads", 0);
    report.uniqueViewCount = JsonFields.getInt(totalSource, "uniqueViewCount", 0);
    report.totalDuration = JsonFields.getInt(totalSource, "totalViewDuration", 0);

    JsonArray pages = from.getAsJsonArray("pages");
    if (pages.size() > 0) {
      for (JsonElement element : pages) {
        JsonObject page = element.getAsJsonObject();
        ShowcaseAssetReportPageEntry pageEntry = new ShowcaseAssetReportPageEntry();
        // The API numbers pages from 1, stored page numbers start at 0.
        pageEntry.pageNumber = JsonFields.getInt(page, "page", 0) - 1;
        pageEntry.viewCount = JsonFields.getInt(page, "viewCount", 0);
        pageEntry.duration = JsonFields.getInt(page, "totalViewDuration", 0);
        report.pageEntries.add(pageEntry);
      }
    }

    return report;
  }

  public static void fillViewModel(
      Context context, Cursor cursor, ShowcaseAssetReportViewModel to, AssetCursor assetCursor) {

    to.recordId = CursorUtils.getLong(cursor, "_id");
    to.showcaseAssetId = CursorUtils.getLong(cursor, "sar_showcase_asset_id");
    to.showcaseShareId = CursorUtils.getLong(cursor, "sar_showcase_share_id");
    to.viewCount = CursorUtils.getInt(cursor, "sar_view_count");
    to.downloadCount = CursorUtils.getInt(cursor, "sar_download_count");
    to.uniqueViewCount = CursorUtils.getInt(cursor, "sar_unique_view_count");
    to.shareCount = CursorUtils.getInt(cursor, "sar_shares_count");
    to.totalDuration = CursorUtils.getLong(cursor, "sar_total_view_duration");
    to.pageIndex = CursorUtils.getInt(cursor, "sa_page");
    to.assetId = CursorUtils.getString(cursor, "sa_evleno_id");

    // An empty "asset_id" means no asset row came with this cursor row, so id, name and type come
    // from the sa_ columns, with the display name copied from the name.
    if (TextUtils.isEmpty(CursorUtils.getString(cursor, "asset_id"))) {
      to.asset.setId(CursorUtils.getString(cursor, "sa_asset_id"));
      to.asset.setName(CursorUtils.getString(cursor, "sa_asset_name"));
      to.asset.setDisplayName(to.asset.getName());
      to.asset.setType(WeakIterableMap.BaseEntryIterator.categoryId(CursorUtils.getString(cursor, "sa_asset_type")));
    } else AssetCursorBinder.bind(to.asset, cursor, assetCursor);

    // The cache key combines record id and page, so record 7 on page 2 uses
    // "showcase-asset-report-model-7-page-2".
    to.sharedInfo =
        TrimmedPreview.create(
            SessionManager.getInstance().getPathManager(),
            to.asset,
            to.pageIndex,
            "showcase-asset-report-model-" + to.recordId + "-page-" + to.pageIndex,
            to.asset.getPreviewUrl());

    // Must run after recordId is set, because the page query is keyed by it.
    loadPageEntries(context, to);
  }

  /**
   * Appends each row of the page-entry query to the report. startTime receives the row id and
   * endTime the owning report id. A failure is logged, and entries read before it stay in the
   * list.
   */
  private static void loadPageEntries(Context ctx, ShowcaseAssetReport for_report) {
    Cursor pageCursor = null;
    try {
      pageCursor =
          ctx.getContentResolver()
              .query(
                  ReportProvider.getPageEntriesUri(for_report.recordId),
                  null,
                  null,
                  null,
                  null);

      while (pageCursor.moveToNext()) {
        ShowcaseAssetReportPageEntry pageEntry = new ShowcaseAssetReportPageEntry();
        pageEntry.startTime = CursorUtils.getLong(pageCursor, "_id");
        pageEntry.endTime = CursorUtils.getLong(pageCursor, "sarpe_showcase_asset_report_id");
        pageEntry.pageNumber = CursorUtils.getInt(pageCursor, "sarpe_page");
        pageEntry.viewCount = CursorUtils.getInt(pageCursor, "sarpe_view_count");
        pageEntry.duration = CursorUtils.getLong(pageCursor, "sarpe_total_view_duration");

        for_report.pageEntries.add(pageEntry);
      }
    } catch (Exception e) {
      Logger.warning("TAG", e.getMessage(), e);
    } finally {
      CursorUtils.closeQuietly(pageCursor);
    }
  }
}
