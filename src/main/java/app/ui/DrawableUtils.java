package app.ui;

import android.graphics.drawable.Drawable;

/** Places a drawable centred in a rectangle, keeping its aspect ratio. */
public final class DrawableUtils {
    private DrawableUtils() {
    }

    /**
     * Fits the drawable into left/top/right/bottom, no larger than maxSize on either side when
     * maxSize is positive (0 = the whole rectangle), and centres it there.
     */
    public static void setBounds(Drawable drawable, int left, int top, int right, int bottom, int maxSize) {
        int width = right - left;
        int height = bottom - top;
        if (maxSize > 0) {
            width = Math.min(width, maxSize);
            height = Math.min(height, maxSize);
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        if (intrinsicWidth > 0 && intrinsicHeight > 0) {
            float scale = Math.min(width / (float) intrinsicWidth, height / (float) intrinsicHeight);
            width = Math.round(intrinsicWidth * scale);
            height = Math.round(intrinsicHeight * scale);
        }
        int x = left + (right - left - width) / 2;
        int y = top + (bottom - top - height) / 2;
        drawable.setBounds(x, y, x + width, y + height);
    }

    public static void setDrawableBounds(Drawable drawable, int left, int top, int right, int bottom, int maxSize) {
        setBounds(drawable, left, top, right, bottom, maxSize);
    }

    public static void setRoundedBounds(Drawable drawable, int left, int top, int right, int bottom, int maxSize) {
        setBounds(drawable, left, top, right, bottom, maxSize);
    }
}
