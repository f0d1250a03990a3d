/*
 * Creates the showcase_activity_report table on a new database and when upgrading from version 14;
 * any other old version is a no-op. The unique report id and share id pair with ON CONFLICT
 * REPLACE makes a repeated insert overwrite the row, and share id defaults to -1.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;

public final class ShowcaseActivityReportMigration extends DatabaseMigration {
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

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS showcase_activity_report(_id integer primary key, scar_showcase_report_id integer, scar_showcase_share_id integer default -1, UNIQUE(scar_showcase_report_id,scar_showcase_share_id) ON CONFLICT REPLACE );";
}
