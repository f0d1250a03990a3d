package app.ui;

/**
 * Look of a drawer item's badge: its background colour (normal and pressed) and its text size.
 */
public final class BadgeAppearance {
    final int color;
    final int pressedColor;
    TextStyle textStyle;

    public BadgeAppearance(int color, int pressedColor) {
        this.color = color;
        this.pressedColor = pressedColor;
    }

    /**
     * Badge text settings; textSize is in sp.
     */
    public static final class TextStyle {
        public int textSize;
    }
}
