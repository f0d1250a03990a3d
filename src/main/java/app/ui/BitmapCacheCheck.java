package app.ui;

import android.graphics.Bitmap;

/**
 * The app's bitmap cache check.
 */
public final class BitmapCacheCheck {

    private BitmapCacheCheck() {
    }

    /** Whether the bitmap may go into the cache: there is one and the bitmap fits in it. */
    public static boolean fitsInCache(Bitmap bitmap, ImageCache cache) {
        return bitmap != null && cache != null && cache.lruCache != null
                && bitmap.getByteCount() <= cache.lruCache.maxSize();
    }
}
