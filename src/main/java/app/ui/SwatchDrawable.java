/*
 * Draws a filled oval in a given color with a 2 dp ring, and darkens the fill to 70% brightness
 * while pressed or focused.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

//custom drawable to compute pressed and focused states as well as managing the stroke width and outside color based on base color

public final class SwatchDrawable extends GradientDrawable {

    private int baseColor;

    public SwatchDrawable(int color, float density) {
        super();
        this.setShape(OVAL);
        // Adding 0.5 before the cast rounds; density 1.75 gives 4 px. Color -1 gets a light gray
        // ring instead of its own color.
        this.setStroke((int) (2 * density + 0.5f), (color != -1) ? color : Color.LTGRAY);
        this.setColor(color);
        baseColor = color;
    }

    @Override
    protected final boolean onStateChange(int[] states) {
        boolean pressed = false;
        for (int s : states) {
            if (s == android.R.attr.state_pressed || s == android.R.attr.state_focused) {
                pressed = true;
                break;
            }
        }
        if (pressed) {
            int color = baseColor;
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            // Only the HSV value is scaled, e.g. 1.0 becomes 0.7, so hue and saturation stay; the
            // base color returns once neither state is present.
            hsv[2] *= 0.7f; // value component
            color = Color.HSVToColor(hsv);
            this.setColor(color);
        } else {
            this.setColor(baseColor);
        }
        return super.onStateChange(states);
    }

    @Override
    public final boolean isStateful() {
        // Returning true makes the view system pass state changes to onStateChange.
        return true;
    }
}
