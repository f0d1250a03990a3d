/*
 * Listener group for the activity-report request; loadReport installs it as both the response
 * listener and the error listener.
 */
package com.evleno.showcasereports.fragments;

import app.ui.ListSection;
import app.ui.WeakListenerGroup;

final class ActivityReportListenerGroup extends WeakListenerGroup {
    private ShowcaseReportInfoFragment fragment;

    ActivityReportListenerGroup(ShowcaseReportInfoFragment fragment, ListSection... sections) {
        super(sections);
        this.fragment = fragment;
    }

    @Override
    public final void onFinished(boolean refresh) {
        super.onFinished(refresh);
        // After the sections are handled by the superclass, the fragment's loading flag is
        // cleared.
        this.fragment.setLoading(false);
    }
}
