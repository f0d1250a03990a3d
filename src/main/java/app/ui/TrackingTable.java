/*
 * Creates the tracking table and its index on timestamp_end. On upgrade from version 10 it adds
 * the page column, and from version 25 the two collection columns.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;

/**
* Helper class for tracking table related methods
*/
public final class TrackingTable extends DatabaseMigration {
    @Override
    public void onCreate(SQLiteDatabase onCreate) {
        String createTracking = "create table if not exists tracking(_id integer primary key, app_timestamp numeric, context text, action text, profile_id text, timestamp_begin numeric, timestamp_end numeric, object_id text, geo_coords text, extra text, page numeric default -1, collection_id text, collection_item_id text );";
        onCreate.execSQL(createTracking);
        // The index lets queries that filter or sort on timestamp_end avoid scanning the whole
        // table.
        String createTrackingIndex = "CREATE INDEX IF NOT EXISTS idx_tracking_end ON tracking (timestamp_end)";
        onCreate.execSQL(createTrackingIndex);
    }

    @Override
    public void onUpgrade(SQLiteDatabase onUpgrade, int oldVersion) {
        switch (oldVersion)   {
            case 10:
                // Existing rows get -1 in page, the same default onCreate declares.
                String addPageNumber = "ALTER TABLE tracking ADD COLUMN page numeric default -1;";
                onUpgrade.execSQL(addPageNumber);
                break;
            case 25:
                // Existing rows get NULL in collection_id and collection_item_id.
                String addCollectionId = "ALTER TABLE tracking ADD COLUMN collection_id text;";
                onUpgrade.execSQL(addCollectionId);

                String addCollectionItemId = "ALTER TABLE tracking ADD COLUMN collection_item_id text;";
                onUpgrade.execSQL(addCollectionItemId);
                break;
        }
    }

}
