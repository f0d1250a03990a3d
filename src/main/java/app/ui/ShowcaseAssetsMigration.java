/*
 * Creates the showcase_assets table and its report-id index on a new database and when upgrading
 * from version 14; any other old version is a no-op. Both statements use IF NOT EXISTS, so running
 * either path against a database that already has them changes nothing.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;

public final class ShowcaseAssetsMigration extends DatabaseMigration {
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldV) {

        switch (oldV) {
            case 14:
                db.execSQL(CREATE_TABLE);
                // The index is created in both paths, so lookups by report id are indexed on
                // upgraded and freshly created databases alike.
                db.execSQL(CREATE_INDEX1);
                break;
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_INDEX1);
    }

    /**
     * sa_evleno_id alone is unique, so the same asset stored under another report replaces the
     * existing row.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS showcase_assets(_id integer primary key, sa_showcase_report_id integer, sa_evleno_id text, sa_asset_id text, sa_asset_name text, sa_asset_type text, sa_page integer default -1, UNIQUE(sa_evleno_id) ON CONFLICT REPLACE );";
    private static final String CREATE_INDEX1 = "CREATE INDEX IF NOT EXISTS idx_sa_sr_id ON showcase_assets (sa_showcase_report_id)";
}
