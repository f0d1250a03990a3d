package app.ui;

/**
 * Picks the preparation an asset needs after its download: a thumbnail for a photo, the PDF view
 * file for a document shown through one; none for other assets.
 */
public final class ItemHandlerFactory {
    public static ItemHandler create(SessionSource session, Asset asset) {
        com.evleno.content.asset.model.Asset model = AssetCursorBinder.toModelAsset(asset);
        if (asset.getType() == 1) {
            return new PhotoThumbnailPreparer(session.getPathManager().getAssetPath(model));
        }
        if (AssetHelper.hasPdfPreview(model)) {
            return new com.evleno.lib.volley.PdfPreviewPreparer(asset);
        }
        return null;
    }

    private ItemHandlerFactory() {
    }
}
