/*
 * Checks that the tracking table's migrations add page, collection_id and collection_item_id to a
 * table laid out as at version 10, keeping the row that already lived there. The migrations run
 * one version at a time from 10 to 27 against an in-memory database. The test then reads the new
 * columns of the old row.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingTableTest {

    @Test
    public void upgradeFromVersion10AddsPageAndCollectionColumnsToExistingRows() {
        // A null path gives an in-memory database, so nothing is written to disk and it is gone
        // once closed.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table tracking(_id integer primary key, app_timestamp numeric, context text, action text, profile_id text, timestamp_begin numeric, timestamp_end numeric, object_id text, geo_coords text, extra text)");
        // The row sets only action and object_id, so the columns read below hold only what the
        // migrations gave them.
        db.execSQL("insert into tracking(action, object_id) values ('view', 'a1')");

        TrackingTable table = new TrackingTable();
        // The helper hands every intermediate version to each migration.
        for (int version = 10; version < 28; version++) {
            table.onUpgrade(db, version);
        }

        Cursor cursor = db.rawQuery("select page, collection_id, collection_item_id from tracking where object_id = ?", new String[]{"a1"});
        cursor.moveToFirst();
        // Page reads -1 for a row written before the column existed, while the two collection
        // columns stay null.
        assertEquals(-1, cursor.getInt(0));
        assertNull(cursor.getString(1));
        assertNull(cursor.getString(2));
        cursor.close();
        db.close();
    }
}
