/*
 * Image view that takes its size from the measured width alone and ignores the height spec. While
 * no real image is shown (no drawable, or the image loader's AsyncDrawable placeholder), it uses a
 * fixed 3:4 portrait shape. Otherwise it follows the drawable's own height-to-width ratio.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class AspectRatioImageView extends BaseImageView {

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Example: a width of 300 px gives 300 * 4/3 = 400 px of height.
        if( (drawable == null) || (ImageLoader.AsyncDrawable.class.isInstance(drawable))) {
            float width = View.MeasureSpec.getSize(widthMeasureSpec);
            float desiredHeight = width * 4/3f;
            setMeasuredDimension((int)width, (int)desiredHeight);
        }
        else {
            int drawableHeight = drawable.getIntrinsicHeight();
            int drawableWidth = drawable.getIntrinsicWidth();

            float width = View.MeasureSpec.getSize(widthMeasureSpec);

            // Example: a 200x100 drawable gives a ratio of 0.5, so a width of 300 px measures
            // 300x150.
            float ratio = drawableHeight / (float) drawableWidth;

            float desiredHeight = width * ratio;
            setMeasuredDimension((int)width, (int)desiredHeight);
        }
    }
}
