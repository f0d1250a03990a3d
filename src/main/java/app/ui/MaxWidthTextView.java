/*
 * A text button view whose onMeasure can cap its width to a fraction of its measure specs, set
 * through setCustomMaxWidth.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Acts as a ButtonBase that limits its width to a fraction of the available size when a custom max width is set.
 */
public final class MaxWidthTextView extends ButtonBase {
    /**
     * Zero or less disables the cap; positive values are fractions in 1024ths.
     */
    private float customMaxWidth = 0;

    public MaxWidthTextView(Context context) {
        super(context);
    }

    public MaxWidthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxWidthTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setCustomMaxWidth(float customMaxWidth) {
        this.customMaxWidth = customMaxWidth;
    }

    @Override protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (customMaxWidth > 0 && getParent() instanceof View) {
            final float customMaxWidth = this.customMaxWidth / 1024;
            // The cap is the smaller of the width and height spec sizes times the fraction,
            // applied as an AT_MOST width. For example, 512 with sizes 1000 and 800 gives 800 *
            // 0.5 = 400.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                (int) (Math.min(
                        MeasureSpec.getSize(widthMeasureSpec),
                        MeasureSpec.getSize(heightMeasureSpec)
                ) * customMaxWidth),
                MeasureSpec.AT_MOST
            );
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
