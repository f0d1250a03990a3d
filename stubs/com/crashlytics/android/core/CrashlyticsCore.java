// Stand-in for Crashlytics' core kit (not served): holds the settings that the app builds it with.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {
    public final float delay;

    public CrashlyticsCore() {
        this(1.0F);
    }

    public CrashlyticsCore(float delay) {
        this.delay = delay;
    }

    public static final class Builder {
        public boolean disabled;
        public float delay = -1.0F;
    }
}
