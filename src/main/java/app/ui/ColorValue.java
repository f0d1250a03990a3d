package app.ui;

/**
 * A colour setting of the drawer.
 */
public final class ColorValue {
    public int colorInt;
}
