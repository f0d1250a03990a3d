/*
 * Sizes a rating bar so its width fits a helper-provided tile bitmap repeated once per star, and
 * falls back to the normal RatingBar measurement when the helper has no bitmap; the helper is
 * created with the view and loads its attributes in the three-argument constructor.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * A RatingBar whose measured width follows the width of the helper's bitmap
 * times the number of stars, when such a bitmap is present.
 */
public class BitmapRatingBar extends RatingBar {

    private final BitmapHelper bitmapHelper = new BitmapHelper(this);

    public BitmapRatingBar(Context context) {
        this(context, null);
    }

    public BitmapRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.ratingBarStyle);
    }

    public BitmapRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.bitmapHelper.loadFromAttributes(attrs, defStyle);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Bitmap bitmap = this.bitmapHelper.getTileBitmap();
        if (bitmap != null) {
            // Height stays as measured by super, and width is tile width times star count resolved
            // against the spec, so a 24-pixel tile and 5 stars ask for 120 pixels.
            setMeasuredDimension(
                    resolveSizeAndState(
                            bitmap.getWidth() * getNumStars(), widthMeasureSpec, 0),
                            getMeasuredHeight());
        }
    }

}
