package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evleno.model.SPSize;

public final class ImageDecoder
{
    public String name;
    public String path;
    public String url;
    public boolean cached;
    public String mimeType;
    public boolean ready;
    public String label;
    
    /**
     * Fits width×height into a maxSize square while keeping the aspect ratio, and only shrinks unless allowUpscale is
     * true. Example: 2000×1000 into 500 gives a factor of 0.25 and a result of 500×250. A 200×100
     * image stays as it is, or becomes 500×250 when allowUpscale is set.
     */
    public static final int[] scaleDimensions(final int width, final int height, final int maxSize, final boolean allowUpscale) {
        final float factor = Math.min(maxSize / (float)width, maxSize / (float)height);
        int scaledWidth;
        int scaledHeight;
        if (factor < 1.0f || allowUpscale) {
            scaledWidth = (int)(width * factor);
            scaledHeight = (int)(height * factor);
        }
        else {
            scaledWidth = width;
            scaledHeight = height;
        }
        return new int[] { scaledWidth, scaledHeight };
    }
    
    /**
     * The first pass reads only the bounds and the second decodes with the sample size. Only
     * spSize.height is used as the target, for both sides. Any exception gives null.
     */
    public static final Bitmap decodeScaledBitmap(final String pathName, final SPSize spSize) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, options);
            options.inSampleSize = calculateInSampleSize(options, spSize.height);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(pathName, options);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    // Images smaller than twice the target area are decoded without subsampling
    public static final int calculateInSampleSize(final BitmapFactory.Options options, final int targetSize) {
        final int outHeight = options.outHeight;
        final int outWidth = options.outWidth;
        int sampleSize = 0;
        // In this case it returns 0, which BitmapFactory treats like 1. Otherwise the result is a
        // power of two: 4000×3000 with targetSize of 1000 halves to 2000×1500 and then 1000×750, giving 4.
        if (outWidth * outHeight < targetSize * targetSize << 1) {
            return sampleSize;
        }
        sampleSize = 1;
        int width = outWidth;
        int height = outHeight;
        while (width > targetSize || height > targetSize) {
            sampleSize <<= 1;
            width /= 2;
            height /= 2;
        }
        return sampleSize;
    }
    
    public ImageDecoder() {
    }
    
    public ImageDecoder(final String name, final String path, final String url, final boolean cached, final String mimeType, final boolean ready, final String label) {
        this.name = name;
        this.path = path;
        this.url = url;
        this.cached = cached;
        this.mimeType = mimeType;
        this.ready = ready;
        this.label = label;
    }
}
