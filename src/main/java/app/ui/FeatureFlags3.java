package app.ui;

/**
 * Process-wide switch, off until something sets it.
 */
public final class FeatureFlags3 {
    public static boolean enabled = false;
}
