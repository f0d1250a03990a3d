package com.evleno;

/**
 * Build settings of this app (what an Android build generates as BuildConfig): this is the regular
 * build, not the demo-only one.
 */
public final class BuildConfig {
    public static final boolean FEATURES_DEMO_BUILD_ENABLED = false;

    private BuildConfig() {
    }
}
