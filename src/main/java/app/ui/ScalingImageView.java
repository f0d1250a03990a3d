/*
 * An image view that, when it has a drawable and a View parent, caps its size at the drawable's
 * intrinsic size scaled by the parent's measured size.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An image view that measures itself from its drawable's intrinsic size, scaled to the parent's size.
 */
public final class ScalingImageView extends BaseImageView {
    public ScalingImageView(Context context) {
        this(context, null);
    }

    public ScalingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Without a drawable or a View parent, the normal measurement is used.
        if (getDrawable() == null || !(getParent() instanceof View)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final float imageWidth = getDrawable().getIntrinsicWidth();
        final float imageHeight = getDrawable().getIntrinsicHeight();
        final float parentWidth = ((View) getParent()).getMeasuredWidth();
        final float parentHeight = ((View) getParent()).getMeasuredHeight();
        final float density = getResources().getDisplayMetrics().density;
        // The scale is the smaller parent side divided by 1024 dp in pixels. For density 2 and a
        // 1024 by 2048 parent it is min(0.5, 1.0) = 0.5, so a 400 by 300 drawable is capped at 200
        // by 150.
        float scaleFactor = Math.min(parentWidth / (1024 * density), parentHeight / (1024 * density));
        super.onMeasure(
                MeasureSpec.makeMeasureSpec((int) (scaleFactor * imageWidth), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec((int) (scaleFactor * imageHeight), MeasureSpec.AT_MOST));
    }
}
