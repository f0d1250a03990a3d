/*
 * Writes a JPEG thumbnail for a photo at the path ThumbnailIcons derives from it. canHandle
 * reports work only while that thumbnail file is absent. handle decodes the photo scaled toward
 * 300x300 and compresses it at quality 80.
 */
package app.ui;

import android.graphics.Bitmap;

import com.evleno.model.SPSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class PhotoThumbnailPreparer implements ItemHandler {
    private final String path;

    public PhotoThumbnailPreparer(final String absolutePath) {
        path = absolutePath;
    }

    @Override
    public final boolean canHandle(final SessionSource userSession) {
        final String thumbPath = ThumbnailIcons.thumbnailFileName(path);
        final File thumbFile = new File(thumbPath);
        return !thumbFile.exists();
    }

    @Override
    public final void handle(final SessionSource userSession) {
        generateThumbnail(path);
    }

    /**
     * Any exception is printed and swallowed, so callers get neither a result nor an error; a
     * photo that cannot be decoded produces no file.
     */
    public static final void generateThumbnail(final String absolutePath) {
        Logger.debug("PhotoThumbnailPreparer", "Preparing " + absolutePath);

        final String thumbPath = ThumbnailIcons.thumbnailFileName(absolutePath);

        Bitmap bitmap = null;
        final SPSize targetThumbnailSize = new SPSize(300, 300);

        OutputStream os = null;
        try {
            bitmap = ImageDecoder.decodeScaledBitmap(absolutePath, targetThumbnailSize);
            if (bitmap == null) {
                Logger.debug("PhotoThumbnailPreparer", "Could not decode " + absolutePath);
                return;
            }
            os = new FileOutputStream(thumbPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Recycling and closing happen on every path, including the early return after a
            // failed decode.
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                }
            }
        }
    }
}
