/*
 * Renders one PDF page at a time into a JPEG thumbnail whose longer side is scaled to half the
 * mean of screen width and height. It reuses a pixel buffer across calls and, when caching is on,
 * a mutable bitmap too. Each render of a page that has an announcement id is bracketed by
 * AnnouncementHelper markers. If an earlier render of that id did not complete within the last
 * day, a placeholder image is written instead. release must come last, since it nulls the matrix
 * and destroys the rasterizer.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.pdftron.common.Matrix2D;
import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFRasterizer;
import com.pdftron.pdf.Page;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@SuppressWarnings("deprecation")
public class PdfThumbnailGenerator {
    private static final String TAG = PdfThumbnailGenerator.class.getSimpleName();
    private Bitmap bitmap;
    private Context context;
    private Matrix2D matrix;
    private PDFRasterizer rasterizer;
    private int[] pixels;
    private final double maxSize;
    private final boolean caching;

    public PdfThumbnailGenerator(Context context, boolean caching) {
        this.context = context.getApplicationContext();
        this.caching = caching;
        this.matrix = new Matrix2D(1, 0, 0, 1, 0, 0);
        this.rasterizer = new PDFRasterizer();
        rasterizer.setDrawAnnotations(false);
        rasterizer.setImageSmoothing(false);
        rasterizer.setPathHinting(true);
        rasterizer.setAntiAliasing(true);
        rasterizer.setOverprint(0);
        rasterizer.setThinLineAdjustment(true, true);
        rasterizer.setCaching(caching);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Integer arithmetic: a 1080 x 1920 screen gives (3000 / 2) / 2 = 750.
        maxSize = ((dm.widthPixels + dm.heightPixels) / 2) / 2;
    }

    public final void release() {
        pixels = null;
        matrix = null;
        try {
            if (rasterizer != null) {
                rasterizer.destroy();
            }
        } catch (PDFNetException e) {
            Logger.error("PdfPreparer", e.getMessage(), e);
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

    }

    public final void generateThumbnail(Page page, String announcementId, String thumbPath) {
        OutputStream os = null;
        try {
            double pageWidth = page.getPageWidth(3);
            double pageHeight = page.getPageHeight(3);
            int requestedHeight = (int) pageHeight;
            int requestedWidth = (int) pageWidth;
            double scalingFactor = 1D;
            // The longer side is scaled to maxSize and the other side follows, e.g. a 612 x 792
            // page with maxSize 750 scales by 750 / 792, giving 579 x 750. If neither branch
            // applies, the scale stays 1 and the page's own size is used.
            if (pageWidth > pageHeight && pageWidth > 0) {
                scalingFactor = maxSize / pageWidth;
                requestedWidth = (int) maxSize;
                requestedHeight = (int) (pageHeight * scalingFactor);
            } else if (requestedHeight > 0) {
                scalingFactor = maxSize / pageHeight;
                requestedWidth = (int) (pageWidth * scalingFactor);
                requestedHeight = (int) maxSize;
            }

            int pixelc = requestedWidth * requestedHeight;
            // Checked before the bitmap field can be replaced below; setPixels needs a mutable
            // bitmap of exactly this size.
            boolean isRecycledBitmapFit = bitmap != null && requestedWidth == bitmap.getWidth() && requestedHeight == bitmap.getHeight() && bitmap.isMutable();
            // The pixel buffer is reallocated only when the pixel count changes.
            if (pixels == null || pixels.length != pixelc) {
                Logger.debug("PDF", "Creating new bitmap");
                pixels = new int[pixelc];
            }
            matrix.set(scalingFactor, 0, 0, scalingFactor, 0, 0);
            // Combining the scale with the page's default matrix, built from its rotation in
            // degrees, scales and orients the output in one transform.
            Matrix2D defaultMatrix = page.getDefaultMatrix(true, 3, page.getRotation() * 90);
            matrix = matrix.multiply(defaultMatrix);
            // A marker left within the last day means an earlier render of this id never reached
            // clearAnnouncementShown, so a placeholder is drawn instead of rendering again.
            boolean skipThumbnailRendering = announcementId != null && AnnouncementHelper.wasRecentlyShown(context, announcementId);
            if (skipThumbnailRendering) {
                bitmap = AnnouncementHelper.createErrorBitmap(requestedWidth, requestedHeight, bitmap);
            } else {
                if (announcementId != null) {
                    // Written before rasterizing and removed only after rasterize returns; if it
                    // throws, the catch below skips the removal and the marker stays.
                    AnnouncementHelper.markAnnouncementShown(context, announcementId);
                }
                rasterizer.rasterize(page, pixels, requestedWidth, requestedHeight, true, matrix, null);
                if (announcementId != null) {
                    AnnouncementHelper.clearAnnouncementShown(context, announcementId);
                }
                // With caching, the bitmap is kept and refilled when its size matches; without
                // caching, a new immutable bitmap is built from the pixels on every call.
                if (caching) {
                    if (!isRecycledBitmapFit) {
                        bitmap = Bitmap.createBitmap(requestedWidth, requestedHeight, Bitmap.Config.ARGB_8888);
                    }
                    bitmap.setPixels(pixels, 0, requestedWidth, 0, 0, requestedWidth, requestedHeight);
                } else {
                    bitmap = Bitmap.createBitmap(pixels, requestedWidth, requestedHeight, Bitmap.Config.ARGB_8888);
                }
            }
            // The JPEG is written at quality 50 to thumbPath, replacing any existing file.
            os = new FileOutputStream(thumbPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
        } catch (Exception e) {
            // Failures are only logged; the caller gets no signal, and thumbPath may be missing or
            // partly written.
            Logger.error(TAG, "Failed to create PDF thumbnail", e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {

                }
            }
        }
    }
}
