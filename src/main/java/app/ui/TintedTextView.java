/*
 * Text view whose compound drawables are tinted with one color once XML inflation finishes. That
 * color is the Tint attribute at index 2, or else the current text color.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.evleno.R;

public class TintedTextView extends ButtonBase {

    private int tintColor;

    public TintedTextView(Context context) {
        this(context, null);
    }

    public TintedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    @SuppressLint("CustomViewStyleable")
    public TintedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.Tint);
        // The color is read in the constructor but used only in onFinishInflate.
        tintColor = getCurrentTextColor();

        if (ta.length() > 0) {
            tintColor = ta.getColor(2, getCurrentTextColor());
        }
        ta.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Drawables come in left, top, right, bottom order and are set back in the same order.
        final Drawable[] compoundrawables = getCompoundDrawables();
        ThemeTinter.tintDrawableWithColor(compoundrawables[0], tintColor);
        ThemeTinter.tintDrawableWithColor(compoundrawables[1], tintColor);
        ThemeTinter.tintDrawableWithColor(compoundrawables[2], tintColor);
        ThemeTinter.tintDrawableWithColor(compoundrawables[3], tintColor);
        setCompoundDrawables(
                compoundrawables[0],
                compoundrawables[1],
                compoundrawables[2],
                compoundrawables[3]
        );
    }

}
