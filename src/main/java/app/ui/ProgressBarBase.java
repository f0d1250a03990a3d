/*
 * Tints a ProgressBar's indeterminate animation at runtime. The three constructors only forward to
 * the framework, so the bar can be created from code or from XML.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A ProgressBar whose indeterminate (smooth) drawable can be tinted with the theme colour. */
public class ProgressBarBase extends ProgressBar {
    public ProgressBarBase(Context context) {
        super(context);
    }

    public ProgressBarBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBarBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSmoothProgressDrawableColor(int color) {
        Drawable drawable = getIndeterminateDrawable();
        if (drawable != null) {
            // mutate gives this bar its own drawable state, so the filter does not recolour other
            // bars that share the same drawable. SRC_ATOP keeps the shape's alpha and replaces its
            // colour.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
