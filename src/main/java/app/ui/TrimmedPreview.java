/*
 * Builds the image request for one asset or one page of it. A negative page index means the whole
 * asset and uses the "-preview.jpg" name beside its view path. A page index instead gives a
 * per-page "-trim.png" path beside the downloaded asset, numbered from 1, and keeps the preview
 * URL.
 */
package app.ui;

import com.evleno.content.asset.model.Asset;
import com.evleno.storage.PathManager;

public final class TrimmedPreview extends ImageRequest {
    /**
     * Example: asset path "/docs/deck.pdf" with pageIndex 0 gives "/docs/deck-1-trim.png". A
     * negative index stores pageIndex -1 and a null previewUrl.
     */
    public static final TrimmedPreview create(PathManager pathManager, Asset asset, int pageIndex, String uniqueAssetId, String assetPreviewUrl) {
        if (pageIndex < 0) {
            String previewPath = pathManager.getAssetViewPath(asset);
            String fileName = ThumbnailIcons.previewFileName(previewPath);
            return new TrimmedPreview(uniqueAssetId, asset, fileName);
        } else {
            String assetPath = pathManager.getExistingAssetPath(asset);

            int extensionPoint = assetPath.lastIndexOf(".");
            String folderPath = extensionPoint >= 0 ? assetPath.substring(0, extensionPoint) : assetPath;
            folderPath += '-' + String.valueOf(pageIndex + 1) + "-trim.png";

            return new TrimmedPreview(uniqueAssetId, asset, pageIndex, assetPreviewUrl, folderPath);
        }
    }

    public final Asset asset;
    final int pageIndex;
    final String previewUrl;

    /**
     * Whole-asset form, reachable from outside: it always records page -1 and no preview URL.
     */
    public TrimmedPreview(String imageKey, Asset asset, String imagePath) {
        this(imageKey, asset, -1, null, imagePath);
    }

    private TrimmedPreview(String imageKey, Asset asset, int pageIndex, String previewUrl, String imagePath) {
        super(imageKey, imagePath);
        this.asset = asset;
        this.pageIndex = pageIndex;
        this.previewUrl = previewUrl;
    }
}
