/*
 * Creates the per-page asset report table on a new database and when upgrading from version 14;
 * any other old version is a no-op.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;

public final class ShowcaseAssetPageEntryMigration extends DatabaseMigration {
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldV) {

        switch (oldV) {
            case 14:
                db.execSQL(CREATE_TABLE);
                break;
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    /**
     * One row per asset report and page: inserting page 3 for asset report 5 twice leaves a single
     * row holding the later counts.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS showcase_asset_report_pageentry(_id integer primary key, sarpe_showcase_asset_report_id integer, sarpe_page integer default -1, sarpe_view_count number default 0, sarpe_total_view_duration number default 0, UNIQUE(sarpe_showcase_asset_report_id,sarpe_page) ON CONFLICT REPLACE );";
}
