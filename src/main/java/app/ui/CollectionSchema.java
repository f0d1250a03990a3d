/*
 * Creates the collection table on a new database and adds it when upgrading from schema version
 * 19. Each row is a collection keyed by _id, and col_id is unique: inserting a row with an
 * existing col_id replaces the old row instead of failing.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;

public final class CollectionSchema extends DatabaseMigration {
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS collection(_id integer primary key, col_id text, col_name text, col_position integer default 0, col_version integer default 0, col_status text, col_items_version number default 0, col_items_status text, col_items_updated_at number default 0, col_created_at number default 0, col_updated_at number default 0, UNIQUE(col_id) ON CONFLICT REPLACE );");
    }

    public final void onUpgrade(SQLiteDatabase database, int oldVersion) {
        switch (oldVersion) {
            // Only an upgrade from version 19 creates the table; IF NOT EXISTS makes this harmless
            // when the table is already present, and other old versions change nothing here.
            case 19:
                database.execSQL("CREATE TABLE IF NOT EXISTS collection(_id integer primary key, col_id text, col_name text, col_position integer default 0, col_version integer default 0, col_status text, col_items_version number default 0, col_items_status text, col_items_updated_at number default 0, col_created_at number default 0, col_updated_at number default 0, UNIQUE(col_id) ON CONFLICT REPLACE );");
                break;
            default:
                break;
        }
    }
}
