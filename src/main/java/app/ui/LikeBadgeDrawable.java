/*
 * Thumbs-up icon tinted with the active colour when built; the inactive colour is only stored in a
 * public field for callers.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.evleno.R;

public final class LikeBadgeDrawable
        extends BitmapDrawable {

    public final int activeColor;
    public final int inactiveColor;

    public LikeBadgeDrawable(Resources res, int activeColor, int inactiveColor) {
        super(res, BitmapFactory.decodeResource(res, R.drawable.ic_thumb_up_white_24dp));
        this.activeColor   = activeColor;
        this.inactiveColor = inactiveColor;

        ThemeTinter.tintDrawableWithColor(this, activeColor);
    }
}
