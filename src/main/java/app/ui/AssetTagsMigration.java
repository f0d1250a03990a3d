/*
 * Creates the table that links assets to tags, and binds its two text columns from ContentValues
 * into a prepared statement.
 */
package app.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public final class AssetTagsMigration extends DatabaseMigration { //tag assetmigration
  @Override
  public final void onCreate(SQLiteDatabase db) {
    // Because the pair is unique with ON CONFLICT REPLACE, inserting an existing asset/tag pair
    // deletes the old row and stores the new one instead of failing; a pair that contains NULL
    // never collides.
    db.execSQL("create table if not exists assettags"
        + "(_id integer primary key, assettags_asset_id text, assettags_tag_id text, UNIQUE(assettags_asset_id,assettags_tag_id) ON CONFLICT REPLACE );");
  }
  public static final void bindValues(StatementBinder binder, ContentValues values) {
    final String assetId = values.getAsString("assettags_asset_id");
    // A missing or null value is bound as SQL NULL, so each column position is always set
    // explicitly.
    if (assetId == null) {
      binder.statement.bindNull(binder.indexOf("assettags_asset_id"));
    } else {
      binder.statement.bindString(binder.indexOf("assettags_asset_id"), assetId);
    }
    final String tagId = values.getAsString("assettags_tag_id");
    if (tagId == null) {
      binder.statement.bindNull(binder.indexOf("assettags_tag_id"));
    } else {
      binder.statement.bindString(binder.indexOf("assettags_tag_id"), tagId);
    }
  }
  public static final String[] columns = new String[] {"assettags_asset_id", "assettags_tag_id",};
  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion) { }
}
