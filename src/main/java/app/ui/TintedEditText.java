/*
 * Edit text that, at construction, tints its four compound drawables with the current text color
 * and sets them back, so icons given in the layout match the text.
 */
package app.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class TintedEditText extends AppCompatEditText {

    public TintedEditText(Context context) {
        this(context, null);
    }

    public TintedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public TintedEditText(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // getCompoundDrawables returns left, top, right and bottom in that order, and
        // setCompoundDrawables takes the same order.
        final Drawable[] compoundrawables = getCompoundDrawables();
        ThemeTinter.tintDrawableWithColor(compoundrawables[0], getCurrentTextColor());
        ThemeTinter.tintDrawableWithColor(compoundrawables[1], getCurrentTextColor());
        ThemeTinter.tintDrawableWithColor(compoundrawables[2], getCurrentTextColor());
        ThemeTinter.tintDrawableWithColor(compoundrawables[3], getCurrentTextColor());
        setCompoundDrawables(
                compoundrawables[0],
                compoundrawables[1],
                compoundrawables[2],
                compoundrawables[3]
        );
    }
}
