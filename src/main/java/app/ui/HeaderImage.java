package app.ui;

import android.graphics.drawable.Drawable;

/**
 * Background image of the drawer header.
 */
public final class HeaderImage {
    final Drawable drawable;

    public HeaderImage(Drawable drawable) {
        this.drawable = drawable;
    }
}
