/*
 * Switch whose thumb and track are tinted per state from the theme color, or from index 2 of the
 * Tint attributes. The checked state shows that color, while the disabled and default states use
 * fixed resource colors.
 */
package app.ui;

import android.support.v4.graphics.drawable.DrawableCompat;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.evleno.R;

public class TintedSwitch extends SwitchBase {

    public TintedSwitch(Context context) {
        this(context, null);
    }

    public TintedSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.switchStyle);
    }

    @SuppressLint("CustomViewStyleable")
    public TintedSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int color = ThemeTinter.getCurrentColor();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Tint);

        if (ta.length() > 0) {
            // getColor keeps the theme color when index 2 has no value.
            color = ta.getColor(2, color);
        }

        ta.recycle();

        Context context1 = getContext();
        // Checked comes first in each list, so a checked but disabled switch still shows the tint
        // color; only unchecked disabled switches get the disabled colors.
        DrawableCompat.setTintList(getThumbDrawable(),
            new ColorStateList(
                new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{}
                },
                new int[]{
                    color,
                    DrawableLoader.getColor(context1, R.color.state_disabled),
                    DrawableLoader.getColor(context1, R.color.state_default),
                }
            )
        );
        // The checked track keeps the tint's RGB but uses alpha 0x4D. For example, 0xFF112233
        // becomes 0x4D112233, a translucent version of the thumb color.
        DrawableCompat.setTintList(getTrackDrawable(),
            new ColorStateList(
                new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{}
                },
                new int[]{
                    (0x4D << 24) | (color & 0x00FFFFFF),
                    DrawableLoader.getColor(context1, R.color.state_disabled_bg),
                    DrawableLoader.getColor(context1, R.color.state_default_bg),
                }
            )
        );
    }
}
