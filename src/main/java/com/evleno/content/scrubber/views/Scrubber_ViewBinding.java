/*
 * Looks up the scrubber's pages and items RecyclerViews by id in the source view and assigns them
 * to the target, and unbind sets both to null. A repeated unbind throws, because the first call
 * clears the target reference.
 */
package com.evleno.content.scrubber.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

/**
 * Binds the views of {@link Scrubber}.
 */
public class Scrubber_ViewBinding implements Unbinder {
    private Scrubber target;

    public Scrubber_ViewBinding(Scrubber target, View source) {
        this.target = target;

        target.recyclerViewPages = ViewFinder.findViewAsType(source, R.id.recyclerview_pages, "field 'recyclerViewPages'", RecyclerView.class);
        target.recyclerViewItems = ViewFinder.findViewAsType(source, R.id.recyclerview_items, "field 'recyclerViewItems'", RecyclerView.class);
    }

    @Override
    public final void unbind() {
        Scrubber target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target reference is cleared first, so later calls hit the null check above.
        this.target = null;

        target.recyclerViewPages = null;
        target.recyclerViewItems = null;
    }
}
