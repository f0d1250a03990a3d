/*
 * Binds the info fragment's recycler view and swipe layout from the inflated layout by id and
 * type, and nulls them on unbind.
 */
package com.evleno.showcasereports.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.AppBarAwareSwipeRefreshLayout;
import app.ui.ViewFinder;

public class ShowcaseReportInfoFragment_ViewBinding implements Unbinder {
    private ShowcaseReportInfoFragment target;

    public ShowcaseReportInfoFragment_ViewBinding(ShowcaseReportInfoFragment target, View source) {
        this.target = target;
        target.recyclerView = ViewFinder.findRequiredView(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.swipeRefreshLayout = ViewFinder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", AppBarAwareSwipeRefreshLayout.class);
    }

    @Override
    public final void unbind() {
        ShowcaseReportInfoFragment target = this.target;
        // Unbinding twice throws IllegalStateException, because target is cleared on the first
        // call before the view fields are.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.recyclerView = null;
            target.swipeRefreshLayout = null;
        }
    }
}
