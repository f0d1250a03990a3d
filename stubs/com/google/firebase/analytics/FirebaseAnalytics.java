// Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics (not served): the analytics entry point that the app's measurement ServiceFactory builds for its container.
package com.google.firebase.analytics;

import app.ui.MeasurementContainer;

public final class FirebaseAnalytics {
    private final MeasurementContainer container;

    public FirebaseAnalytics(MeasurementContainer container) {
        this.container = container;
    }
}
