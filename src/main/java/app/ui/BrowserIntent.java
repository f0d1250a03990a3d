package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.BundleCompat;

/**
 * A link to open in a browser tab (the custom-tabs protocol): the VIEW intent with the tab's
 * extras, and the options to start it with.
 */
public final class BrowserIntent {
    public final Intent intent;
    public final Bundle extras;

    public BrowserIntent(Intent intent) {
        this.intent = intent;
        this.extras = null;
    }

    /** Builds the tab's VIEW intent; callers put the tab extras on intent directly. */
    public static final class Builder {
        public final Intent intent = new Intent(Intent.ACTION_VIEW);
        public boolean instantAppsEnabled = true;

        public Builder() {
            // A tab without a session still carries the (empty) session extra.
            Bundle bundle = new Bundle();
            BundleCompat.putBinder(bundle, "android.support.customtabs.extra.SESSION", null);
            intent.putExtras(bundle);
        }
    }
}
