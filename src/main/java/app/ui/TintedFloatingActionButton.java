/*
 * Floating action button whose background tint is the color ThemeTinter picks for this view, with
 * a ripple color shaded by -0.12 from it.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

public class TintedFloatingActionButton extends FloatingActionButton {

    public TintedFloatingActionButton(Context context) {
        this(context, null);
    }

    public TintedFloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintedFloatingActionButton(Context context, AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final int color = ThemeTinter.getViewColor(this);
        // The single empty state set matches every state, so the background tint does not change
        // when pressed or disabled.
        setBackgroundTintList(new ColorStateList(
                new int[][]{{}},
                new int[]{color}
        ));
        setRippleColor(ColorParser.shadeColor(color, -0.12f));
    }
}
