/*
 * Decodes each file at full resolution, with no bounds pass or sample size, and sets purgeable
 * flags below Lollipop. Caching, thumbnails and display come unchanged from ImageLoader.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

public final class SimpleImageLoader extends ImageLoader {
    public SimpleImageLoader(Context context, ImageCache imageCache) {
        super(context, imageCache);
    }

    @Override
    protected final Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            options.inPurgeable = true;
            options.inInputShareable = true;
        }

        return BitmapFactory.decodeFile(path, options);
    }
}
