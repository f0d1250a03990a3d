/*
 * Writes an activity report and all of its entries to SQLite in one transaction. save looks up an
 * existing report row by the pair (toTime, generatedAt) through findReportId. It then inserts or
 * updates that row and rewrites its entries, so the row id links each entry to its report.
 * Afterwards it notifies content observers on a URI chosen by generatedAt.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evleno.showcasereports.model.ShowcaseActivityReport;
import com.evleno.showcasereports.model.ShowcaseActivityReportEntry;

/** Stores {@link ShowcaseActivityReport} records together with their entries. */
public final class ShowcaseActivityReportDao extends FragmentManagerHost.DatabaseHelper {
  private static String ACTIVITY_REPORT_ID_QUERY =
      "SELECT _id FROM showcase_activity_report WHERE scar_showcase_report_id=? AND scar_showcase_share_id=?";

  public ShowcaseActivityReportDao(Context ctx) {
    super(ctx);
  }

  public boolean save(ShowcaseActivityReport stats) {
    long report_id;
    boolean reloadEntries = false;
    // Locks on this DAO so that two saves of the same report cannot both miss in the lookup and
    // insert duplicates.
    synchronized (this) {
      SQLiteDatabase db = dbHelper.getWritableDatabase();

      db.beginTransaction();
      try {
        report_id = findReportId(db, stats.toTime, stats.generatedAt);
        if (report_id == -1) {
          report_id =
              db.insert(
                  "showcase_activity_report",
                  null,
                  ShowcaseActivityReportValues.toContentValues(stats));
        } else {
          db.update(
              "showcase_activity_report",
              ShowcaseActivityReportValues.toContentValues(stats),
              "_id=" + report_id,
              null);

          reloadEntries = true;
        }

        // An existing report gets its entries replaced.
        if (reloadEntries) {
          // Without this delete, entries removed on the server would stay attached to the updated
          // report.
          db.delete(
              "showcase_activity_report_entry",
              "scare_showcase_activity_report_id=" + report_id,
              null);
        }

        for (ShowcaseActivityReportEntry entry : stats.entries) {
          // endTime carries the owning report row id into the entry's foreign-key column.
          entry.endTime = report_id;
          db.insertWithOnConflict(
              "showcase_activity_report_entry",
              null,
              ShowcaseActivityReportEntryMapper.toContentValues(entry),
              SQLiteDatabase.CONFLICT_REPLACE);
        }

        db.setTransactionSuccessful();

        // A generatedAt of -1 notifies the activities URI keyed by toTime; any other value
        // notifies the share URI keyed by generatedAt.
        if (stats.generatedAt == -1)
          getContext().getContentResolver()
              .notifyChange(ReportProvider.getActivitiesUri(stats.toTime), null);
        else
          getContext().getContentResolver()
              .notifyChange(ReportProvider.getShareActivitiesUri(stats.generatedAt), null);

        return true;
      } catch (Exception e) {
        Logger.error("SCARDBH", e.getMessage(), e);
      } finally {
        db.endTransaction();
      }
    }

    return false;
  }

  /**
   * Returns the _id of the first matching row, or -1 when no row matches or the query fails.
   */
  private static long findReportId(SQLiteDatabase db, long reportId, long shareId) {
    Cursor query = null;
    try {
      query =
          db.rawQuery(ACTIVITY_REPORT_ID_QUERY, new String[] {String.valueOf(reportId), String.valueOf(shareId)});

      if (query.moveToFirst()) return query.getLong(0);
    } catch (Exception e) {
      Logger.warning("SCARDBH", e.getMessage(), e);
    } finally {
      CursorUtils.closeQuietly(query);
    }

    return -1;
  }
}
