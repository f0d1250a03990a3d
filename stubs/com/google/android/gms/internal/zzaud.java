// Stand-in for Google Play services' internal measurement service com.google.android.gms.internal.zzaud (not served): built by the app's ServiceFactory for its container.
package com.google.android.gms.internal;

import app.ui.MeasurementContainer;

public final class zzaud {
    private final MeasurementContainer container;

    public zzaud(MeasurementContainer container) {
        this.container = container;
    }
}
