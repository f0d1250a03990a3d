package app.ui;

import android.graphics.Color;

/** Colour strings from the server and lighter/darker shades of the theme colour. */
public final class ColorParser {
    private ColorParser() {
    }

    /**
     * Parses "#RRGGBB", "#AARRGGBB" or the same without '#'.
     *
     * @throws IllegalArgumentException for anything else, including an empty string
     */
    public static int parseColor(String color) {
        return Color.parseColor(color.startsWith("#") ? color : "#" + color);
    }

    public static int parse(String color) {
        return parseColor(color);
    }

    /**
     * Moves each channel towards white by fraction (positive) or towards black (negative), keeping
     * alpha: shade(0xFF808080, -0.5f) is 0xFF404040.
     */
    public static int shade(int color, float fraction) {
        return Color.argb(Color.alpha(color), shadeChannel(Color.red(color), fraction),
                shadeChannel(Color.green(color), fraction), shadeChannel(Color.blue(color), fraction));
    }

    public static int shadeColor(int color, float fraction) {
        return shade(color, fraction);
    }

    public static int darken(int color, float fraction) {
        return shade(color, fraction);
    }

    private static int shadeChannel(int value, float fraction) {
        return fraction < 0 ? Math.round(value * (1 + fraction)) : Math.round(value + (255 - value) * fraction);
    }
}
