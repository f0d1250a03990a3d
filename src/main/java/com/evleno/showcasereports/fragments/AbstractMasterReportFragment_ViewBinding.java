/*
 * Fills the master fragment's four view fields from the inflated layout and clears them on unbind.
 * The recycler view and swipe layout go through findRequiredView with their type, while the
 * progress bar and empty view go through findOptionalView, which is why the fragment null-checks
 * those two.
 */
package com.evleno.showcasereports.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.AppBarAwareSwipeRefreshLayout;
import app.ui.ViewFinder;

public class AbstractMasterReportFragment_ViewBinding implements Unbinder {
    private AbstractMasterReportFragment target;

    public AbstractMasterReportFragment_ViewBinding(AbstractMasterReportFragment target, View source) {
        this.target = target;
        target.recyclerView = ViewFinder.findRequiredView(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.progressBar = ViewFinder.findOptionalView(source, R.id.progressbar, "field 'progressBar'");
        target.swipeRefreshLayout = ViewFinder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", AppBarAwareSwipeRefreshLayout.class);
        target.emptyView = ViewFinder.findOptionalView(source, R.id.emptyview, "field 'emptyView'");
    }

    @Override
    public final void unbind() {
        AbstractMasterReportFragment target = this.target;
        // A second unbind throws because target was nulled on the first call, before the fields
        // were cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.recyclerView = null;
            target.progressBar = null;
            target.swipeRefreshLayout = null;
            target.emptyView = null;
        }
    }
}
