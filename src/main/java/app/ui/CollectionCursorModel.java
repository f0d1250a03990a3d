/*
 * Caches column positions for rows that combine collection fields (the s_ columns) with a profile
 * name and an upload filename and status. It also embeds an AssetCursor for the asset columns of
 * the same row. All positions are resolved once, when CursorBinding.load first runs bindColumns.
 */
package app.ui;

import android.database.Cursor;

public final class CollectionCursorModel extends CursorBinding {

  public int rowIdColumn;
  public int uriColumn;
  public int typeColumn;
  public int nameColumn;
  public int sortOrderColumn;
  public int descriptionColumn;
  public int customIconColumn;
  public int sensitiveColumn;
  public int websiteUrlColumn;
  public int uploadIdColumn;
  public int labelHiddenColumn;
  public int parentColumn;
  public int idColumn;
  public int profileIdColumn;
  public int profileNameColumn;
  public int slugColumn;
  public int filenameColumn;
  public int uploadStatusColumn;
  public AssetCursor assetCursor;

  public CollectionCursorModel() {
    super();
  }

  public CollectionCursorModel(Cursor cursor) {
    super(cursor);
  }

  @Override
  protected final void bindColumns(Cursor cursor) {

    synchronized (this) {

    // Each index is -1 when the query does not return that column, as Cursor.getColumnIndex
    // reports.
    rowIdColumn = cursor.getColumnIndex("_id");
    uriColumn = cursor.getColumnIndex("s_uri");
    typeColumn = cursor.getColumnIndex("s_type");
    nameColumn = cursor.getColumnIndex("s_name");
    sortOrderColumn = cursor.getColumnIndex("s_sortorder");
    descriptionColumn = cursor.getColumnIndex("s_description");
    customIconColumn = cursor.getColumnIndex("s_custom_icon");
    sensitiveColumn = cursor.getColumnIndex("s_sensitive");
    websiteUrlColumn = cursor.getColumnIndex("s_website_url");
    uploadIdColumn = cursor.getColumnIndex("s_upload_id");
    labelHiddenColumn = cursor.getColumnIndex("s_label_hidden");
    parentColumn = cursor.getColumnIndex("s_parent");
    idColumn = cursor.getColumnIndex("s_id");
    profileIdColumn = cursor.getColumnIndex("s_profile_id");
    profileNameColumn = cursor.getColumnIndex("profile_name");
    slugColumn = cursor.getColumnIndex("s_slug");
    filenameColumn = cursor.getColumnIndex("fu_filename");
    uploadStatusColumn = cursor.getColumnIndex("fu_status");

    // The nested AssetCursor is created on the first bind and loaded from this same cursor, so
    // asset_* columns are read through its indexes next to the collection columns; an AssetCursor
    // assigned beforehand is reused.
    if (assetCursor == null) {
      assetCursor = new AssetCursor();
    }
    assetCursor.load(cursor);
  }
  }
}
