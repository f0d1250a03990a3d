/*
 * An image view that sizes itself to a loaded drawable's aspect ratio, taking one side from the
 * parent's spec and deriving the other. The scaleByWidth flag, read from the view's styled
 * attributes, chooses which side is taken. While no drawable is set, or the drawable is an
 * ImageLoader.AsyncDrawable, the view measures to the exact thumbnail size from setThumbSize if
 * one was given, and otherwise measures normally.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;

import com.evleno.R;

public class ScrubberThumbnailImageView extends BaseImageView
{
    private int thumbWidthSpec = 0;
    private int thumbHeightSpec = 0;
    private boolean scaleByWidth;
    private final Handler handler = new Handler();

    public ScrubberThumbnailImageView(Context context)
    {
        this(context, null);
    }

    public ScrubberThumbnailImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ScrubberThumbnailImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setAdjustViewBounds(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrubberItemImageView);
        scaleByWidth = a.getBoolean(0, false);
        a.recycle();

    }

    /**
     * Expects at least two entries: width, then height, in pixels. An exact spec is non-zero even
     * for size 0, so the non-zero checks in onMeasure only tell whether this method was called.
     */
    public void setThumbSize(int[] thumbSize) {
        thumbWidthSpec = MeasureSpec.makeMeasureSpec(thumbSize[0], MeasureSpec.EXACTLY);
        thumbHeightSpec = MeasureSpec.makeMeasureSpec(thumbSize[1], MeasureSpec.EXACTLY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Drawable drawable = getDrawable();
        if (drawable != null && !ImageLoader.AsyncDrawable.class.isInstance(drawable)) {
            final float srcWidth = drawable.getIntrinsicWidth();
            final float srcHeight = drawable.getIntrinsicHeight();
            final float dstWidth, dstHeight;
            // Example: a width spec of 200 with a 400 by 300 drawable gives 200 by 150. Scaling by
            // a height spec of 150 with the same drawable also gives 200 by 150.
            if (scaleByWidth) {
                dstWidth = MeasureSpec.getSize(widthMeasureSpec);
                dstHeight = dstWidth * (srcHeight / srcWidth);
            } else {
                dstHeight = MeasureSpec.getSize(heightMeasureSpec);
                dstWidth = dstHeight * (srcWidth / srcHeight);
            }
            setMeasuredDimension((int) Math.floor(dstWidth), (int) Math.floor(dstHeight));
            return;
        }
        if (thumbWidthSpec != 0 && thumbHeightSpec != 0) {
            super.onMeasure(thumbWidthSpec, thumbHeightSpec);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
