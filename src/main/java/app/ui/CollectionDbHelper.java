/*
 * Creates and upgrades the collection_item table through the DatabaseMigration base. A fresh
 * database gets the full table in onCreate, while onUpgrade runs only the step that matches the
 * old version number it is given.
 */
package app.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evleno.announcements.api.GetAnnouncementApiCall;

public final class CollectionDbHelper extends DatabaseMigration {
    private final Context context;

    public CollectionDbHelper(Context context) {
        this.context = context;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // UNIQUE(coli_evlenoId) ON CONFLICT REPLACE means inserting an existing evlenoId
        // replaces the old row. SQLite lets multiple rows have a NULL evlenoId.
        db.execSQL("CREATE TABLE IF NOT EXISTS collection_item(_id integer primary key, coli_collection_id integer, coli_evlenoId text, coli_version integer default 0, coli_position integer default 0, coli_status text, coli_page integer default -1, coli_annotations blob, coli_created_at number default 0, coli_updated_at number default 0, coli_asset_id text, coli_asset_name text, coli_asset_display_name text, coli_asset_type text, coli_asset_preview_url text, coli_asset_latest_id text, UNIQUE(coli_evlenoId) ON CONFLICT REPLACE );");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion) {
        // Each case handles just its own version. Version 19 creates the table and its
        // collection-id index and returns. Version 20 adds the coli_asset_latest_id column, and
        // any other version does nothing.
        switch (oldVersion) {
            case 19:
                db.execSQL("CREATE TABLE IF NOT EXISTS collection_item(_id integer primary key, coli_collection_id integer, coli_evlenoId text, coli_version integer default 0, coli_position integer default 0, coli_status text, coli_page integer default -1, coli_annotations blob, coli_created_at number default 0, coli_updated_at number default 0, coli_asset_id text, coli_asset_name text, coli_asset_display_name text, coli_asset_type text, coli_asset_preview_url text, UNIQUE(coli_evlenoId) ON CONFLICT REPLACE );");
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_collection_item_collection_id ON collection_item (coli_collection_id)");
                return;
            case 20:
                db.execSQL("ALTER TABLE collection_item ADD COLUMN coli_asset_latest_id text;");
                // After the column is added, the stored settings request a full changeset reload,
                // which sync later reads through isCollectionChangesetFullReloadRequired and
                // passes to its request.
                new GetAnnouncementApiCall.SettingsStore(context, SessionManager.getSession()).getLonelySettings().requestCollectionChangesetFullReload();
                break;
            default:
                break;
        }
    }
}
