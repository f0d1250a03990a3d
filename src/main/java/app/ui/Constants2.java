package app.ui;

/**
 * DEFAULT_VALUE is always null, assigned in the static initializer.
 */
public final class Constants2 {
    public static final String DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = null;
    }
}
