package app.ui;

import android.Manifest;

import org.robolectric.Shadows;

/**
 * Robolectric runs this in place of MainApplication (its "Test" + name rule): it first grants the
 * install-time permissions a device grants from the manifest, which Segment checks at start.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        super.onCreate();
    }
}
