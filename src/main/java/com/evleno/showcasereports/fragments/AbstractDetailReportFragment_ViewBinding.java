/*
 * Looks up the recycler view and the swipe layout in the inflated view by id and type, writes them
 * into the detail fragment's fields, and clears those fields again on unbind.
 */
package com.evleno.showcasereports.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.AppBarAwareSwipeRefreshLayout;
import app.ui.ViewFinder;

public class AbstractDetailReportFragment_ViewBinding implements Unbinder {
    private AbstractDetailReportFragment target;

    public AbstractDetailReportFragment_ViewBinding(AbstractDetailReportFragment target, View source) {
        this.target = target;
        target.recyclerView = ViewFinder.findRequiredView(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.swipeRefreshLayout = ViewFinder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", AppBarAwareSwipeRefreshLayout.class);
    }

    @Override
    public final void unbind() {
        // The target is dropped before the fields are cleared, so a second unbind finds null and
        // throws instead of clearing twice.
        AbstractDetailReportFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.recyclerView = null;
            target.swipeRefreshLayout = null;
        }
    }
}
