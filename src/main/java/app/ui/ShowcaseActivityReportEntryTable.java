/*
 * Creates the entry table for activity reports and an index on its report-id column. The index
 * serves lookups and deletes of a report's entries. Both statements use IF NOT EXISTS, so running
 * onCreate again changes nothing.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;

/** Creates the table and index holding the entries of showcase activity reports. */
public final class ShowcaseActivityReportEntryTable extends DatabaseMigration {
  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(
        "CREATE TABLE IF NOT EXISTS showcase_activity_report_entry"
            + "(_id integer primary key, "
            + "scare_showcase_activity_report_id integer, "
            + "scare_type integer default 0, "
            + "scare_logged_at integer default 0, "
            + "scare_duration integer default 0, "
            + "scare_showcase_asset_evleno_id text, "
            + "scare_asset_id text, "
            + "scare_asset_name text, "
            + "scare_asset_type text, "
            + "scare_actor_contact_id text, "
            + "scare_actor_summary text, "
            + "scare_subject_contact_ids text, "
            + "scare_subject_summary text "
            + ");");

    db.execSQL(
        "CREATE INDEX IF NOT EXISTS idx_scare_ar_id ON showcase_activity_report_entry"
            + " (scare_showcase_activity_report_id)");
  }

  /**
   * Only an upgrade from version 14 creates the table; from any other version this does nothing.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int from_version) {
    switch (from_version) {
      case 14:
        onCreate(db);
        break;
    }
  }
}
