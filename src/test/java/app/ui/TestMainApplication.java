package app.ui;

import android.Manifest;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Robolectric runs this in place of MainApplication (its "Test" + name rule): it first grants the
 * install-time permissions a device grants from the manifest, which Segment checks at start. A
 * device starts each launch in a new process; Robolectric keeps statics between tests, so Segment's
 * singleton, its list of client tags, SpAnalytics' flag, the managed settings, the event bus (with the previous screens subscribed) and the open databases, bound to the previous test's Application, are cleared.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        try {
            java.lang.reflect.Field singleton = com.segment.analytics.Analytics.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            java.lang.reflect.Field tags = com.segment.analytics.Analytics.class.getDeclaredField("INSTANCES");
            tags.setAccessible(true);
            ((java.util.List<?>) tags.get(null)).clear();
            java.lang.reflect.Field initialized = SpAnalytics.class.getDeclaredField("initialized");
            initialized.setAccessible(true);
            initialized.set(null, false);
            java.lang.reflect.Field restrictions = RestrictionsProvider.class.getDeclaredField("instance");
            restrictions.setAccessible(true);
            restrictions.set(null, null);
            java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            for (String databases : new String[] {"helpers", "realmHolders"}) {
                java.lang.reflect.Field open = DatabaseManager.class.getDeclaredField(databases);
                open.setAccessible(true);
                ((java.util.Map<?, ?>) open.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The device's id and storage (200 MB free of 400 MB).
        android.provider.Settings.Secure.putString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-1");
        ShadowStatFs.registerStats(getFilesDir(), 100000, 50000, 50000);
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        super.onCreate();
    }
}
