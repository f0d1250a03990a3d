/*
 * Caches the positions of the asset_* columns in a query result, so rows can be read by index
 * without looking up names each time. The indexes are filled once through CursorBinding.load, and
 * CollectionCursorModel embeds one of these to read the asset columns from the same cursor it
 * binds.
 */
package app.ui;

import android.database.Cursor;

public final class AssetCursor extends CursorBinding {

  public int idColumn;

  public int typeColumn;

  public int nameColumn;

  public int displayNameColumn;

  public int descriptionColumn;

  public int sizeColumn;

  public int openExternalColumn;

  public int posterImageColumn;

  public int urlColumn;

  public int ratingColumn;

  private int ratingSyncedColumn;

  private int ratingUpdatedColumn;

  private int downloadTimestampColumn;

  private int slugColumn;

  public int previewUrlColumn;

  public int personalColumn;

  public int expireAtColumn;

  public int pdfViewUriColumn;

  public int pdfViewSizeColumn;

  public int pageCountColumn;

  public int canShareColumn;

  public int canAnnotateColumn;

  public int commentsTotalColumn;

  public int lockedPagesColumn;

  public int onlyShareEntireDocumentColumn;

  public int canDownloadColumn;

  /**
   * Creates an unbound instance whose indexes stay 0 until load is called with a cursor.
   */
  public AssetCursor() {

  }

  public AssetCursor(Cursor cursor) {
    super(cursor);
  }

  @Override
  protected final void bindColumns(Cursor cursor) {

    // load already holds this instance's monitor, so this nested lock is re-entered rather than
    // waited on.
    synchronized (this) {

    // Cursor.getColumnIndex returns -1 for any name absent from the result, so every field holds
    // -1 for a column the query did not select, and callers must check for that before reading.
    idColumn = cursor.getColumnIndex("asset_id");
    typeColumn = cursor.getColumnIndex("asset_type");
    nameColumn = cursor.getColumnIndex("asset_name");
    displayNameColumn = cursor.getColumnIndex("asset_displayname");
    descriptionColumn = cursor.getColumnIndex("asset_description");
    sizeColumn = cursor.getColumnIndex("asset_size");
    openExternalColumn = cursor.getColumnIndex("asset_open_external");
    posterImageColumn = cursor.getColumnIndex("asset_poster_image");
    urlColumn = cursor.getColumnIndex("asset_url");
    ratingColumn = cursor.getColumnIndex("asset_rating");
    ratingSyncedColumn = cursor.getColumnIndex("asset_rating_synced");
    ratingUpdatedColumn = cursor.getColumnIndex("asset_rating_updated_timestamp");
    downloadTimestampColumn = cursor.getColumnIndex("asset_download_timestamp");
    slugColumn = cursor.getColumnIndex("asset_slug");
    previewUrlColumn = cursor.getColumnIndex("asset_preview_url");
    personalColumn = cursor.getColumnIndex("asset_is_personal");
    expireAtColumn = cursor.getColumnIndex("asset_expire_at");
    pdfViewUriColumn = cursor.getColumnIndex("asset_pdf_view_uri");
    pdfViewSizeColumn = cursor.getColumnIndex("asset_pdf_view_size");
    pageCountColumn = cursor.getColumnIndex("asset_page_count");
    canShareColumn = cursor.getColumnIndex("asset_can_share");
    canAnnotateColumn = cursor.getColumnIndex("asset_can_annotate");
    // This name has no asset_ prefix, so the query has to supply a column called exactly
    // commentsTotal for it to resolve.
    commentsTotalColumn = cursor.getColumnIndex("commentsTotal");
    lockedPagesColumn = cursor.getColumnIndex("asset_locked_pages");
    onlyShareEntireDocumentColumn = cursor.getColumnIndex("asset_only_share_entire_document");
    canDownloadColumn = cursor.getColumnIndex("asset_can_download");
  }
  }
}
