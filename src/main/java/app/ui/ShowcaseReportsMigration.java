/*
 * Creates and upgrades the showcase_reports table. A new database gets the full table, including
 * the push notification and untracked preview columns. Each onUpgrade call performs only the step
 * for the given oldV: 14 creates the table without those two columns, 15 adds the push column and
 * 17 adds the preview column, while 16 and every other value do nothing.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;

public final class ShowcaseReportsMigration extends DatabaseMigration {
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldV) {

        switch (oldV) {
            case 14:
                db.execSQL(createReportsTableSql(true));
                break;
            case 15:
                db.execSQL("ALTER TABLE showcase_reports ADD COLUMN sr_push_notifications_enabled integer default 1;");
                break;
            case 17:
                db.execSQL("ALTER TABLE showcase_reports ADD COLUMN sr_untracked_preview_url text;");
                break;
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(createReportsTableSql(false));
    }

    private static String createReportsTableSql(boolean previous) {
        // With previous set, both later columns are left out so the version 15 and 17 steps can
        // add them without a duplicate column error; without it the table is complete at once.
        // UNIQUE(sr_id) makes a report saved again replace its row.
        return "CREATE TABLE IF NOT EXISTS showcase_reports(_id integer primary key, sr_id text, sr_title text, sr_message text, sr_recipients_summary text, sr_preview_asset_ids text, sr_revoked_at number default 0, sr_created_at number default 0, sr_last_activity_at number default 0, sr_last_viewed_at number default 0, sr_asset_count integer default 0, sr_visit_count integer default 0, " + (previous ? "" : "sr_push_notifications_enabled integer default 1, ") + (previous ? "" : "sr_untracked_preview_url text, ") + "UNIQUE(sr_id) ON CONFLICT REPLACE );";
    }
}
