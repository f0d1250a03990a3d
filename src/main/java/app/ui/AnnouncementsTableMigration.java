/*
 * Creates and upgrades the announcements table in the app's SQLite database. onCreate builds the
 * full current schema in one statement. onUpgrade applies only the step for the version it is
 * given, so an old database reaches the same columns by being called for 16, 19 and 26 in turn.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;

public final class AnnouncementsTableMigration extends DatabaseMigration {

    /**
     * recreateTable omits an_subject and an_channel_name because upgrades 19 and 26 add them with
     * ALTER TABLE. Creating them at 16 would make those ALTERs fail on a duplicate column. A
     * repeated an_evleno_id replaces the existing row.
     */
    private static String createTableSql(boolean recreateTable) {
        return "CREATE TABLE IF NOT EXISTS " +
                "announcements" + "(_id integer primary key, " +
                "an_evleno_id" + " text, " +
                "an_type" + " text, " +
                "an_sent_at" + " number default 0, " +
                "an_read_at" + " number default 0, " +
                "an_created_at" + " number default 0, " +
                (recreateTable ? "" : "an_subject" + " text, ") +
                "an_content" + " text, " +
                "an_asset_id" + " text, " +
                "an_channel_id" + " text, " +
                (recreateTable ? "" : "an_channel_name" + " text, ") +
                "an_send_by" + " text, " +
                "an_comment_message" + " text, " +
                "an_should_update_content" + " integer default 0, " +
                "UNIQUE(" + "an_evleno_id" + ") ON CONFLICT REPLACE );";
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // A fresh install gets every column, including an_subject and an_channel_name, straight
        // away.
        db.execSQL(createTableSql(false));
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int whichVersion) {
        switch (whichVersion) {
            case 16:
                db.execSQL("DROP TABLE IF EXISTS messages;");
                // IF NOT EXISTS leaves an existing announcements table as it is.
                db.execSQL(createTableSql(true));
                return;
            case 19:
                // All stored rows are removed first, so no row from before this step remains with
                // an empty an_channel_name.
                db.execSQL("DELETE FROM " +
                        "announcements");
                db.execSQL("ALTER TABLE " +
                        "announcements" + " ADD COLUMN " +
                        "an_channel_name" + " text;");
                return;
            case 26:
                db.execSQL("ALTER TABLE " +
                        "announcements" + " ADD COLUMN " +
                        "an_subject" + " text;");
                return;
            // Any other version needs no change to this table.
            default:
        }
    }
}
