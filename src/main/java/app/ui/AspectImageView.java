/*
 * Sizes an image view from its drawable's proportions during measurement. With no drawable, or
 * while an ImageLoader.AsyncDrawable is set, the size comes from the height spec alone with a
 * fixed 3:4 width to height ratio. With any other drawable, the intrinsic ratio scales whichever
 * side the spec does not fix.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class AspectImageView extends BaseImageView
{
    public AspectImageView(final Context context)
    {
        super(context);
    }

    public AspectImageView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AspectImageView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        final Drawable drawable = getDrawable();
        if (drawable == null || ImageLoader.AsyncDrawable.class.isInstance(drawable)) {
            // The value is read from the height spec and becomes the measured height, with width
            // set to three quarters of it: a height spec size of 800 gives 600 x 800.
            final float width = MeasureSpec.getSize(heightMeasureSpec);

            setMeasuredDimension((int) (width * 0.75F), (int) width);
        } else {
            final float intrinsicWidth = drawable.getIntrinsicWidth();
            final float intrinsicHeight = drawable.getIntrinsicHeight();

            float width;
            float height;

            // Portrait drawables take the height spec and derive width; square and landscape ones
            // take the width spec and derive height. Example: a 1000 x 500 drawable with width
            // spec size 600 measures 600 x 300.
            if (intrinsicHeight > intrinsicWidth) {
                height = MeasureSpec.getSize(heightMeasureSpec);
                width = height * (intrinsicWidth / intrinsicHeight);
            } else {
                width = MeasureSpec.getSize(widthMeasureSpec);
                height = width * (intrinsicHeight / intrinsicWidth);
            }

            setMeasuredDimension((int) width, (int) height);
        }
    }
}
