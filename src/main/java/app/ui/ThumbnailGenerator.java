/*
 * Creates a JPEG preview for an imported file, choosing a method by MIME type. Images go through
 * the photo thumbnail preparer and are decoded from its output file. Videos use the platform's
 * video thumbnail, and PDFs render their first page. The bitmap is written at quality 90 to the
 * preview path derived from the local path. createThumbnail swallows every exception inside its
 * try, and a failure leaves no preview.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFDraw;
import com.pdftron.pdf.Page;
import com.evleno.personalcontent.model.importing.ImportRequestInterface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ThumbnailGenerator {

    private final Context context;
    private final ImportRequestInterface request;

    public ThumbnailGenerator(Context context, ImportRequestInterface request) {
        // The application context avoids keeping an activity alive through this object.
        this.context = context.getApplicationContext();
        this.request = request;
    }

    public final void createThumbnail() {
        // Called before the try, so a null MIME type makes getMediaKind throw out of
        // createThumbnail instead of being swallowed.
        final int mediaKind = this.getMediaKind();
        OutputStream stream = null;
        Bitmap bitmap = null;

        try {
            switch (mediaKind) {
                case 1:
                    PhotoThumbnailPreparer.generateThumbnail(this.request.getLocalPath());
                    final String thumbnailFileName = ThumbnailIcons.thumbnailFileName(this.request.getLocalPath());
                    bitmap = BitmapFactory.decodeFile(thumbnailFileName);
                    break;
                case 2:
                    bitmap = ThumbnailUtils.createVideoThumbnail(this.request.getLocalPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                    break;
                case 3:
                    // Only "application/" types with extension pdf get a preview; other types of
                    // this kind leave bitmap null.
                    if ("pdf".equals(this.request.getExtension())) {
                        bitmap = this.renderPdfPage();
                    }
                    break;
                default:
                    break;
            }

            // Null when decoding failed or the kind has no renderer; for example, text/plain maps
            // to 30 and nothing is written.
            if (bitmap != null) {
                final String previewFileName = ThumbnailIcons.previewFileName(this.request.getLocalPath());
                stream = new FileOutputStream(previewFileName);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
        } catch (Exception e) {
            // Ignore error
        } finally {
            // Stream and bitmap are released here even if compress throws. recycle frees the
            // bitmap's pixel memory right away, since it is only needed for writing.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // Ignore IO error
                }
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    private int getMediaKind() {
        final String mimeType = this.request.getMimeType();

        if (mimeType.startsWith("image/")) {
            return 1;
        } else if (mimeType.startsWith("video/")) {
            return 2;
        } else if (mimeType.startsWith("application/")) {
            return 3;
        } else {
            // Any other type lands in the default case and produces no preview.
            return 30;
        }
    }

    private Bitmap renderPdfPage() {
        PDFDoc doc = null;
        PDFDraw draw = null;
        try {
            doc = new PDFDoc(this.request.getLocalPath());
            // PDFTron page numbers start at 1, so this is the first page.
            final Page page = doc.getPage(1);

            final int width = (int) page.getPageWidth();
            final int height = (int) page.getPageHeight();
            // Target width is 240dp in pixels; at density 3 that is 720.
            final int renderWidth = (int) (this.context.getResources().getDisplayMetrics().density * 240.0F);
            final int[] dimensions = ImageDecoder.scaleDimensions(width, height, renderWidth, false);

            draw = new PDFDraw();
            draw.setImageSmoothing(true);
            draw.setAntiAliasing(true);
            draw.setPageBox(3);
            draw.setImageSize(dimensions[0], dimensions[1], true);
            final Bitmap bitmap = draw.getBitmap(page);

            return bitmap;
        } catch (Exception e) {
            Logger.warning("CreateIconTask", e.getMessage(), e);

            // A null return makes createThumbnail skip writing a preview.
            return null;
        } finally {
            // Document and renderer are released even on failure; errors while closing are logged
            // and don't change the result.
            if (doc != null) {
                try {
                    doc.close();
                } catch (PDFNetException e) {
                    Logger.error("PdfPreparer", e.getMessage(), e);
                }
            }

            if (draw != null) {
                try {
                    draw.destroy();
                } catch (PDFNetException e) {
                    Logger.error("PdfPreparer", e.getMessage(), e);
                }
            }
        }
    }
}
