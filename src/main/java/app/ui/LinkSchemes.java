package app.ui;

/**
 * The link schemes Navigator reads by reflection (ReflectiveLoader index 0): ˊ the schemes opened
 * in a browser tab, ˏ the app's own schemes, handled only by this app. Both sorted.
 */
public final class LinkSchemes {
    public static final String[] ˊ = {"http", "https"};
    public static final String[] ˏ = {"evleno", "salesapp"};

    private LinkSchemes() {
    }
}
