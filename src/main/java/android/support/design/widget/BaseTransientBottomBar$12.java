package android.support.design.widget;

import android.graphics.Bitmap;

import app.ui.ImageCache;

/**
 * The app's bitmap cache check (named after a design-library class that has no such member).
 */
public final class BaseTransientBottomBar$12 {

    private BaseTransientBottomBar$12() {
    }

    /** Whether the bitmap may go into the cache: there is one and the bitmap fits in it. */
    public static boolean ॱ(Bitmap bitmap, ImageCache cache) {
        return bitmap != null && cache != null && cache.lruCache != null
                && bitmap.getByteCount() <= cache.lruCache.maxSize();
    }
}
