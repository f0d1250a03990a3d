/*
 * Creates the fileuploads table with the same statement for a new database and for one upgraded
 * from version 5.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;

/**
* Helper class for fileuploads table related methods
*/
public final class FileUploadsTable extends DatabaseMigration {
    @Override
    public void onCreate(SQLiteDatabase onCreate) {
        // A second row with the same fu_id replaces the first.
        String createFileUploads = "create table if not exists fileuploads(_id integer primary key, fu_id text, fu_asset_id text, fu_filename text, fu_display_name text, fu_ticket_id text, fu_ticket_status text, fu_status text, fu_filesize text, fu_lastknown_error integer default 0, fu_json text, UNIQUE(fu_id) ON CONFLICT REPLACE );";
        onCreate.execSQL(createFileUploads);
    }

    @Override
    public void onUpgrade(SQLiteDatabase onUpgrade, int oldVersion) {
        switch (oldVersion) {
            case 5:
                // This must match the onCreate statement. IF NOT EXISTS makes it do nothing when
                // the table already exists.
                String createFileuploads = "create table if not exists fileuploads(_id integer primary key, fu_id text, fu_asset_id text, fu_filename text, fu_display_name text, fu_ticket_id text, fu_ticket_status text, fu_status text, fu_filesize text, fu_lastknown_error integer default 0, fu_json text, UNIQUE(fu_id) ON CONFLICT REPLACE );";
                onUpgrade.execSQL(createFileuploads);
                break;
        }
    }

}
