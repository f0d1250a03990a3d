/*
 * Produces preview JPEG files on disk, either for a single item or as one composite image for a
 * collection. run picks the path by the item's runtime type. A single preview goes through
 * ensurePreview, which tries in order an existing file, a scaled copy of a local source, a
 * download, and a thumbnail generated from the cached asset. A collection first ensures each
 * member's file, then tiles the readable ones onto one square bitmap. When a listener is set, it
 * receives the item id and output path on success.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import com.evleno.api.exceptions.SaveToFileException;
import com.evleno.content.asset.model.Asset;
import com.evleno.personalcontent.model.importing.AssetImportRequest;
import com.evleno.storage.PathManager;
import com.evleno.sync.download.FileDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PreviewTask implements Runnable {

    /**
     * Supplies the icon size for composites, plus the path manager and user info used by
     * ensurePreview.
     */
    private final SessionSource assetSource;
    private final Context context;
    private final ImageRequest item;
    /**
     * May be null; every notification checks for null first.
     */
    private final PreviewListener listener;

    public PreviewTask(final SessionSource assetSource, final Context context, final ImageRequest item, final PreviewListener listener) {
        this.assetSource = assetSource;
        this.context = context;
        this.item = item;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Items that are neither a CollectionPreview nor a TrimmedPreview are ignored, and no
        // callback fires.
        if (this.item instanceof CollectionPreview) {
            final CollectionPreview collectionPreview = (CollectionPreview) this.item;
            // An empty collection writes no file and fires no callback.
            if (!collectionPreview.previews.isEmpty()) {
                for (final TrimmedPreview preview : collectionPreview.previews) {
                    final File file = new File(preview.path);
                    // Missing or zero-length member files are fetched first with notification
                    // turned off, so only the finished composite is announced.
                    if (!file.exists() || file.length() <= 0) {
                        this.ensurePreview(preview, false);
                    }
                }
                final String destinationPath = collectionPreview.path;
                // The composite is square, with its side taken from the icon info's maximum.
                final int size = this.assetSource.getIconInfo().getMax();
                // The gap between cells is the display density truncated to whole pixels: 2 at
                // density 2.0, 1 at 1.5 and 0 below 1.0.
                final int delta = (int) (this.context.getResources().getDisplayMetrics().density * 1.0f);
                Bitmap outputImage = null;
                // Lays out the available item previews in a grid, separated by delta pixels
                try (final FileOutputStream out = new FileOutputStream(destinationPath)) {
                    outputImage = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(outputImage);
                    canvas.drawColor(Color.WHITE);
                    final int width = canvas.getWidth();
                    final int height = canvas.getHeight();
                    // Each cell is half of the space left after one gap. With size 240 and delta
                    // 2, halfWidth is (240-2)/2 = 119, so the right-hand cell spans 121 to 240.
                    final int halfWidth = (width - delta) / 2;
                    final int halfHeight = (height - delta) / 2;
                    final Rect where = new Rect();
                    // The layout is chosen by list size, but cells are indexed only over members
                    // whose file exists with content. A missing file therefore leaves a white area
                    // at the end of the layout rather than a hole in its place.
                    switch (collectionPreview.previews.size()) {
                        case 1: {
                            final TrimmedPreview preview = collectionPreview.previews.get(0);
                            final File file = new File(preview.path);
                            if (file.exists() && file.length() > 0) {
                                where.set(0, 0, width, height);
                                drawItemPreview(canvas, preview.path, where);
                            }
                            break;
                        }
                        // Two previews sit side by side at full height.
                        case 2: {
                            int index = 0;
                            for (final TrimmedPreview preview : collectionPreview.previews) {
                                final File file = new File(preview.path);
                                if (file.exists() && file.length() > 0) {
                                    where.left = index % 2 * halfWidth + index % 2 * delta;
                                    where.top = 0;
                                    where.right = where.left + halfWidth;
                                    where.bottom = height;
                                    drawItemPreview(canvas, preview.path, where);
                                    ++index;
                                }
                            }
                            break;
                        }
                        // With three previews, the first two share the top row and the third spans
                        // the full width below. The third starts at halfHeight+delta, which is 121
                        // with the numbers above.
                        case 3: {
                            int index = 0;
                            for (final TrimmedPreview preview : collectionPreview.previews) {
                                final File file = new File(preview.path);
                                if (file.exists() && file.length() > 0) {
                                    if (index < 2) {
                                        where.left = index % 2 * halfWidth + index % 2 * delta;
                                        where.top = 0;
                                        where.right = where.left + halfWidth;
                                        where.bottom = halfHeight;
                                        drawItemPreview(canvas, preview.path, where);
                                    } else if (index == 2) {
                                        where.left = 0;
                                        where.top = index / 2 * halfHeight + index / 2 * delta;
                                        where.right = width;
                                        where.bottom = height;
                                        drawItemPreview(canvas, preview.path, where);
                                    }
                                    ++index;
                                }
                            }
                            break;
                        }
                        // Four or more previews fill a 2x2 grid left to right, then top to bottom.
                        // For example, index 3 gets left 121 and top 121.
                        default: {
                            int index = 0;
                            for (final TrimmedPreview preview : collectionPreview.previews) {
                                final File file = new File(preview.path);
                                if (file.exists() && file.length() > 0) {
                                    where.left = index % 2 * halfWidth + index % 2 * delta;
                                    where.top = index / 2 * halfHeight + index / 2 * delta;
                                    where.right = where.left + halfWidth;
                                    where.bottom = where.top + halfHeight;
                                    drawItemPreview(canvas, preview.path, where);
                                    ++index;
                                }
                            }
                            break;
                        }
                    }
                    // Written as JPEG at quality 80. The stream is flushed and closed before the
                    // listener is told, so the file is complete when it is read.
                    outputImage.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.flush();
                    try {
                        out.close();
                    } catch (final IOException ignored) {
                    }
                    if (this.listener != null) {
                        this.listener.onPreviewReady(this.item.id, destinationPath);
                    }
                } catch (final Exception ex) {
                    Logger.warning("CreatePreviewTask", ex.getMessage(), ex);
                } finally {
                    if (outputImage != null) {
                        outputImage.recycle();
                    }
                }
            }
        } else if (this.item instanceof TrimmedPreview) {
            // A single preview is announced from within ensurePreview, using this item's id.
            this.ensurePreview((TrimmedPreview) this.item, true);
        }
    }

    // Draws the image scaled to cover rect, cropped around its center
    private static void drawItemPreview(final Canvas canvas, final String path, final Rect rect) {
        Bitmap itemBitmap = null;
        try {
            // decodeFile returns null for an unreadable image, so getWidth throws. The catch logs
            // this, leaving only that cell blank.
            itemBitmap = BitmapFactory.decodeFile(path);
            final Rect src = new Rect(0, 0, itemBitmap.getWidth(), itemBitmap.getHeight());
            // The larger ratio makes the source cover the rect; the source window is then cut to
            // rect/scale and centred. Example: a 400x200 image in a 119x240 cell gives scale
            // max(0.2975, 1.2) = 1.2, a window of 99x200, dx = (400-99.17)/2 = 150 and dy = 0, so
            // src becomes (150,0,249,200).
            final float scale = Math.max(rect.width() / (float) src.width(), rect.height() / (float) src.height());
            final int dx = (int) ((src.width() - rect.width() / scale) / 2);
            final int dy = (int) ((src.height() - rect.height() / scale) / 2);
            src.set(dx, dy, (int) (rect.width() / scale) + dx, (int) (rect.height() / scale) + dy);
            canvas.drawBitmap(itemBitmap, src, rect, null);
        } catch (final Exception ex) {
            Logger.debug("CreatePreviewTask", "Unable to draw item preview on canvas", ex);
        } finally {
            if (itemBitmap != null) {
                itemBitmap.recycle();
            }
        }
    }

    /**
     * Makes sure preview.path holds a non-empty image and returns whether it does. The listener
     * gets this.item.id after a success only when sendNotification is true. A download counts as a
     * success once execute2 returns without throwing.
     */
    private boolean ensurePreview(final TrimmedPreview preview, boolean sendNotification) {
        final PathManager pathManager = this.assetSource.getPathManager();
        final String cachePath = pathManager.getAssetViewPath(preview.asset);
        String destinationPath = preview.path;
        final File destinationFile = new File(destinationPath);
        if (destinationFile.exists() && destinationFile.length() > 0) {
            if (sendNotification && this.listener != null) {
                this.listener.onPreviewReady(this.item.id, destinationPath);
            }
            return true;
        }
        try {
            String sourcePath;
            // Without an asset id or poster image, the local source is the thumbnail file derived
            // from the asset's cache path. Otherwise the source is the poster image under the path
            // manager's base path.
            if (TextUtils.isEmpty(preview.asset.getId()) || TextUtils.isEmpty(preview.asset.getPosterImage())) {
                sourcePath = ThumbnailIcons.thumbnailFileName(cachePath);
            } else {
                String posterImage = preview.asset.getPosterImage();
                // A poster value containing a slash keeps its first segment as a folder. The rest
                // is replaced by "file." plus the extension FileInfo takes from it, so
                // "abc/cover.png" becomes abc, a separator, then "file." and that extension.
                if (!TextUtils.isEmpty(posterImage) && posterImage.contains("/")) {
                    final String[] parts = posterImage.split("/", 2);
                    posterImage = parts[0] + File.separator + "file." + FileInfo.getFileExtension(parts[1]);
                }
                sourcePath = String.format("%s%c%s", pathManager.basePath, File.separatorChar, posterImage);
            }
            final File srcFile = new File(sourcePath);
            // scaleAndSave runs only when the source exists with content. If it fails, the code
            // falls through to downloading.
            if (srcFile.exists() && srcFile.length() > 0 && this.scaleAndSave(sourcePath, destinationPath)) {
                if (sendNotification && this.listener != null) {
                    this.listener.onPreviewReady(this.item.id, destinationPath);
                }
                return true;
            }
            String url;
            // A page preview (pageIndex 0 or more) with its own URL uses that URL. Otherwise the
            // asset's preview URL is used, unless it is empty or contains "fancy_thumbs"; then a
            // rendered-pages URL is built from the asset URL instead.
            if (preview.pageIndex >= 0 && !TextHelper.isEmpty(preview.previewUrl)) {
                url = preview.previewUrl;
            } else {
                url = preview.asset.getPreviewUrl();
                if (TextUtils.isEmpty(url) || url.contains("fancy_thumbs")) {
                    if (!TextUtils.isEmpty(preview.asset.getUrl())) {
                        // Every "orig" becomes "rendered_pages", and a 240x240 size is appended
                        // after ? or & depending on whether a query already exists. For example,
                        // ".../orig/a" becomes ".../rendered_pages/a?width=240&height=240".
                        final String reptack = preview.asset.getUrl().replace("orig", "rendered_pages");
                        url = reptack + (reptack.contains("?") ? "&" : "?") + "width=240&height=240";
                    }
                }
            }
            if (!TextUtils.isEmpty(url)) {
                new FileDownloader(this.assetSource.getUserInfo(), url, destinationPath).execute2();
                if (sendNotification && this.listener != null) {
                    this.listener.onPreviewReady(this.item.id, destinationPath);
                }
                return true;
            }
            // Reached only when no URL could be built; the generated thumbnail is the last option.
            if (this.tryImportAsset(preview.asset, pathManager, destinationPath)) {
                if (sendNotification && this.listener != null) {
                    this.listener.onPreviewReady(this.item.id, destinationPath);
                }
                return true;
            }
        } catch (SaveToFileException ex) {
            // A 404 is logged at info level and any other status as a warning. Both then try the
            // generated-thumbnail fallback.
            if (ex.getStatusCode() == 404) {
                Logger.info("CreatePreviewTask", "Server returned 404");
            } else {
                Logger.warning("CreatePreviewTask", ex.getMessage(), ex);
            }
            if (this.tryImportAsset(preview.asset, pathManager, destinationPath)) {
                if (sendNotification && this.listener != null) {
                    this.listener.onPreviewReady(this.item.id, destinationPath);
                }
                return true;
            }
        } catch (final FileDownloader.DownloadException ex) {
            if (this.tryImportAsset(preview.asset, pathManager, destinationPath)) {
                if (sendNotification && this.listener != null) {
                    this.listener.onPreviewReady(this.item.id, destinationPath);
                }
                return true;
            }
        } catch (final Exception ex) {
            Logger.warning("CreatePreviewTask", ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * Acts only when the asset's cached view file exists with content. It runs ThumbnailGenerator
     * for the asset and judges success solely by whether destinationPath now exists with content.
     */
    private boolean tryImportAsset(final Asset asset, final PathManager pathManager, final String destinationPath) {
        final File cacheFile = new File(pathManager.getAssetViewPath(asset));
        if (cacheFile.exists() && cacheFile.length() > 0) {
            new ThumbnailGenerator(this.context, new AssetImportRequest(asset, pathManager)).createThumbnail();
            final File destinationFile = new File(destinationPath);
            return destinationFile.exists() && destinationFile.length() > 0;
        }
        return false;
    }

    /**
     * Decodes the source, scales it to the dimensions ImageDecoder.scaleDimensions returns for a
     * 240 dp limit (480 px at density 2), and writes JPEG at quality 90. Any exception, including
     * a null decode, is logged and yields false. Both bitmaps are recycled and the stream closed
     * in every case.
     */
    private boolean scaleAndSave(final String sourcePath, final String destinationPath) {
        final float thumbnailSize = 240.0f * this.context.getResources().getDisplayMetrics().density;
        Bitmap inputImage = null;
        Bitmap outputImage = null;
        FileOutputStream out = null;
        try {
            inputImage = BitmapFactory.decodeFile(sourcePath);
            final int[] targetSize = ImageDecoder.scaleDimensions(inputImage.getWidth(), inputImage.getHeight(), (int) thumbnailSize, false);
            outputImage = Bitmap.createScaledBitmap(inputImage, targetSize[0], targetSize[1], false);
            out = new FileOutputStream(destinationPath);
            outputImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return true;
        } catch (final Exception ex) {
            Logger.warning("CreatePreviewTask", ex.getMessage(), ex);
        } finally {
            if (inputImage != null) {
                inputImage.recycle();
            }
            if (outputImage != null) {
                outputImage.recycle();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (final IOException ex) {
            }
        }
        return false;
    }

    /**
     * Receives the item id and file path once a preview file is ready.
     */
    public interface PreviewListener {
        void onPreviewReady(final String uniqueAssetId, final String previewPath);
    }
}
