/*
 * Check box whose button tint comes from the theme color, or from index 2 of the Tint attributes,
 * with fixed resource colors for the disabled and unchecked states.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.evleno.R;

public class TintedCheckBox extends AppCompatCheckBox {

    public TintedCheckBox(Context context) {
        this(context, null);
    }

    public TintedCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.checkboxStyle);
    }

    @SuppressLint("CustomViewStyleable")
    public TintedCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int color = ThemeTinter.getCurrentColor();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Tint);

        if (ta.length() > 0) {
            // getColor keeps the theme color when index 2 has no value.
            color = ta.getColor(2, color);
        }

        // The TypedArray must not be read after it is recycled.
        ta.recycle();
        // ColorStateList uses the first matching state set. A disabled box gets the disabled color
        // even when checked, a checked enabled box gets the tint, and the empty set catches every
        // other case.
        setSupportButtonTintList(new ColorStateList(
            new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_checked},
                new int[]{}
            },
            new int[]{
                DrawableLoader.getColor(getContext(), R.color.evleno_text_disabled),
                color,
                DrawableLoader.getColor(getContext(), R.color.evleno_text_secondary),
            }
        ));
    }
}
