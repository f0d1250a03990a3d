/*
 * Image view that can tint its background, its image and later image resources with one color,
 * taken from index 2 of the Tint attributes.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.evleno.R;

public class TintedImageView extends BaseImageView {

    /**
     * -1 means untinted, so an opaque white tint, which is also -1 as an int, is treated as no
     * tint.
     */
    private int tintColor;

    public TintedImageView(Context context) {
        this(context, null);
    }

    public TintedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("CustomViewStyleable")
    public TintedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable
            .Tint);

        tintColor = -1;

        if (ta.length() > 0) {
            tintColor = ta.getColor(2, -1);
            // Index 0 supplies the background and index 1 the image; each is tinted only when a
            // color was given.
            if (ta.hasValue(0)) {
                setBackground((tintColor != -1) ?
                    ThemeTinter.tintDrawableWithColor(ta.getDrawable(0), tintColor)
                    : ta.getDrawable(0));
            }
            if (ta.hasValue(1)) {
                setImageDrawable((tintColor != -1) ?
                    ThemeTinter.tintDrawableWithColor(ta.getDrawable(1), tintColor)
                    : ta.getDrawable(1));
            }
        }

        ta.recycle();
    }

    public void setTintColor(int color) {
        tintColor = color;
        Drawable tintedDrawable = ThemeTinter.tintDrawableWithColor(getDrawable(), tintColor);
        setImageDrawable(tintedDrawable);
    }

    /**
     * The color stays stored, so later setImageResource(int) calls keep tinting with it.
     */
    public void setImageResource(int id, int tintColor) {
        this.tintColor = tintColor;
        setImageResource(id);
    }

    @Override
    public void setImageResource(int resId) {
        // Tinted resources are loaded through ThemeTinter and set as a drawable rather than by
        // resource id.
        if (tintColor != -1) {
            Drawable drawable = ThemeTinter.getTintedDrawable(getContext(), resId, tintColor);
            super.setImageDrawable(drawable);
        }
        else {
            super.setImageResource(resId);
        }
    }

}
