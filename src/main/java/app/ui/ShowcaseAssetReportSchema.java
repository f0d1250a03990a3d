/*
 * Creates the showcase_asset_report table, both on a fresh install and when upgrading from schema
 * version 14.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;

/**
 * Table of per-asset report totals; rows tied to no share have share id -1. Page entries are kept in
 * showcase_asset_report_pageentry.
 */
public final class ShowcaseAssetReportSchema extends DatabaseMigration {
    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldV) {
        switch (oldV) {
            case 14:
                db.execSQL(CREATE_TABLE);
                break;
        }
    }

    /**
     * The UNIQUE key with ON CONFLICT REPLACE makes a second insert for the same asset and share
     * remove the old row and store the new one in its place.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS showcase_asset_report(_id integer primary key, sar_showcase_asset_id integer, sar_showcase_share_id integer default -1, sar_view_count integer default 0, sar_download_count integer default 0, sar_unique_view_count integer default 0, sar_shares_count integer default 0, sar_total_view_duration number default 0, UNIQUE(sar_showcase_asset_id,sar_showcase_share_id) ON CONFLICT REPLACE );";
}
