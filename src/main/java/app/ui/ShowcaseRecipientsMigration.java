/*
 * Creates the showcase_recipients table on a new database and when upgrading from version 14; any
 * other old version is a no-op.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;

public final class ShowcaseRecipientsMigration extends DatabaseMigration {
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
     * Recipients are unique per report and recipient id, so the same person saved again for a
     * report replaces the earlier row, while the same person under another report gets a separate
     * row.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS showcase_recipients(_id integer primary key, sre_showcase_report_id integer, sre_id text, sre_organization text, sre_first_name text, sre_last_name text, sre_email text, UNIQUE(sre_showcase_report_id,sre_id) ON CONFLICT REPLACE );";
}
