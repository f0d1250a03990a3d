// Stand-in for Fabric's settings cache behavior (not served): how fetched settings use the cache.
package io.fabric.sdk.android.services.settings;

public enum SettingsCacheBehavior {
    USE_CACHE,
    SKIP_CACHE_LOOKUP
}
