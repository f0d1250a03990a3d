/*
 * Fills the model Asset from two sources. The first is a cursor row, where a field is copied only
 * when its column index was found. The second is an update-index asset, copied field by field.
 * When no column indexes are passed, bind looks them up through AssetCursor, so a caller binding
 * many rows can build one AssetCursor and reuse it. Integer flag columns read true only at 1,
 * while the rating counts as liked at any value above 0.
 */
package app.ui;

import android.database.Cursor;

import com.evleno.content.asset.model.Asset;

/**
 * The app's asset mapper: fills an Asset from the asset columns of a cursor row.
 */
public final class AssetCursorBinder {

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private AssetCursorBinder() {
    }

    /**
     * Copies every asset column the row has (index not -1) into asset. Without columns they are
     * looked up on this cursor.
     */
    public static void bind(Asset asset, Cursor cursor, AssetCursor columns) {
        if (columns == null) {
            // The indexes are looked up on this cursor for each call; AppSettings.findAsset passes
            // null and so takes this path.
            columns = new AssetCursor(cursor);
        }
        // A column is read only when its index is at least 0, so a projection without a column
        // leaves that field of asset as it was.
        if (columns.idColumn >= 0) asset.setId(cursor.getString(columns.idColumn));
        // The stored type string is turned into a category id by
        // WeakIterableMap.BaseEntryIterator.categoryId before it is set.
        if (columns.typeColumn >= 0) asset.setType(WeakIterableMap.BaseEntryIterator.categoryId(cursor.getString(columns.typeColumn)));
        if (columns.nameColumn >= 0) asset.setName(cursor.getString(columns.nameColumn));
        if (columns.displayNameColumn >= 0) asset.setDisplayName(cursor.getString(columns.displayNameColumn));
        if (columns.descriptionColumn >= 0) asset.setDescription(cursor.getString(columns.descriptionColumn));
        if (columns.sizeColumn >= 0) asset.setSize(cursor.getInt(columns.sizeColumn));
        // Flag columns hold integers: only 1 is true, and 0 or 2 both read false.
        if (columns.openExternalColumn >= 0) asset.setCanOpenExternal(cursor.getInt(columns.openExternalColumn) == 1);
        if (columns.posterImageColumn >= 0) asset.setPosterImage(cursor.getString(columns.posterImageColumn));
        if (columns.urlColumn >= 0) asset.setUrl(cursor.getString(columns.urlColumn));
        // Unlike the flags, any positive rating counts as liked, so 1 and 5 both set it.
        if (columns.ratingColumn >= 0) asset.setLiked(cursor.getInt(columns.ratingColumn) > 0);
        if (columns.previewUrlColumn >= 0) asset.setPreviewUrl(cursor.getString(columns.previewUrlColumn));
        if (columns.personalColumn >= 0) asset.setPersonal(cursor.getInt(columns.personalColumn) == 1);
        if (columns.expireAtColumn >= 0) asset.setExpiresAt(cursor.getLong(columns.expireAtColumn));
        if (columns.pdfViewUriColumn >= 0) asset.setPdfViewUrl(cursor.getString(columns.pdfViewUriColumn));
        if (columns.pdfViewSizeColumn >= 0) asset.setPdfViewSize(cursor.getLong(columns.pdfViewSizeColumn));
        if (columns.pageCountColumn >= 0) asset.setPageCount(cursor.getInt(columns.pageCountColumn));
        if (columns.canShareColumn >= 0) asset.setCanShare(cursor.getInt(columns.canShareColumn) == 1);
        if (columns.canAnnotateColumn >= 0) asset.setCanAnnotate(cursor.getInt(columns.canAnnotateColumn) == 1);
        if (columns.commentsTotalColumn >= 0) asset.setCommentCount(cursor.getInt(columns.commentsTotalColumn));
        if (columns.lockedPagesColumn >= 0) asset.setLockedPages(cursor.getString(columns.lockedPagesColumn));
        if (columns.onlyShareEntireDocumentColumn >= 0) asset.setOnlyShareEntireDocument(cursor.getInt(columns.onlyShareEntireDocumentColumn) == 1);
        if (columns.canDownloadColumn >= 0) asset.setCanDownload(cursor.getInt(columns.canDownloadColumn) == 1);
    }

    /**
     * An Asset with the fields of an update-index asset; the flags absent from its permissions
     * read as false.
     */
    public static Asset toModelAsset(app.ui.Asset source) {
        Asset asset = new Asset();
        asset.setId(source.getId());
        asset.setType(source.getType());
        asset.setName(source.getName());
        asset.setDisplayName(source.getDisplayName());
        asset.setDescription(source.description);
        asset.setSize((int) source.getSize());
        asset.setCanOpenExternal(source.isOpenExternal());
        asset.setPosterImage(source.getPosterImage());
        asset.setUrl(source.getUrl());
        asset.setPreviewUrl(source.getPreviewUrl());
        asset.setPersonal(source.isPersonal());
        asset.setExpiresAt(source.expireAt);
        asset.setPdfViewUrl(source.getPdfViewUri());
        asset.setPdfViewSize(source.getPdfViewSize());
        asset.setPageCount(source.pageCount);
        // Boolean.TRUE.equals also reads a null or non-Boolean value as false, without a separate
        // null check.
        asset.setCanShare(Boolean.TRUE.equals(source.getPermissions().flags.get("share")));
        asset.setCanAnnotate(Boolean.TRUE.equals(source.getPermissions().flags.get("annotate")));
        asset.setCanDownload(Boolean.TRUE.equals(source.getPermissions().flags.get("download")));
        // Only a present value is copied; a null leaves whatever the new Asset starts with.
        if (source.lockedPages != null) {
            asset.setLockedPages(source.lockedPages);
        }
        asset.setOnlyShareEntireDocument(source.onlyShareEntireDocument);
        return asset;
    }
}
