// Stand-in for Google Play services' com.google.android.gms.measurement.AppMeasurement (not served): the measurement entry point that the app's ServiceFactory builds for its container.
package com.google.android.gms.measurement;

import app.ui.MeasurementContainer;

public final class AppMeasurement {
    private final MeasurementContainer container;

    public AppMeasurement(MeasurementContainer container) {
        this.container = container;
    }
}
