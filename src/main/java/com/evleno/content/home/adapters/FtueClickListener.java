/*
 * Starts the FTUE flow when the FTUE card is clicked, logging a Crashlytics breadcrumb first; with
 * no ftueListener on the adapter the click does nothing.
 */
package com.evleno.content.home.adapters;

import android.view.View;

import com.crashlytics.android.Crashlytics;

final class FtueClickListener implements View.OnClickListener {
    private ContentCollectionsAdapter adapter;

    FtueClickListener(ContentCollectionsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        if (this.adapter.ftueListener != null) {
            Crashlytics.log("Collections FTUE: Started FTUE");
            this.adapter.ftueListener.onFtueStarted();
        }
    }
}
