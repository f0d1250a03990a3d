/*
 * ButterKnife binding for AddToCollectionActivity: the constructor looks up the RecyclerView and
 * app bar by id and assigns them to the target's fields, and unbind clears them. Binding happens
 * once, in onCreate through ButterKnife.bind, and unbind once, in onDestroy.
 */
package com.evleno.content.collections.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ToolbarAppBarLayout;
import app.ui.ViewFinder;

public class AddToCollectionActivity_ViewBinding implements Unbinder {
    private AddToCollectionActivity target;

    public AddToCollectionActivity_ViewBinding(AddToCollectionActivity target, View source) {
        this.target = target;
        target.recyclerView = ViewFinder.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.shadowAppBarLayout = ViewFinder.findRequiredViewAsType(source, R.id.appbarlayout, "field 'shadowAppBarLayout'", ToolbarAppBarLayout.class);
    }

    @Override
    public final void unbind() {
        AddToCollectionActivity target = this.target;
        // A second unbind call finds target already null and throws instead of failing silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.recyclerView = null;
        target.shadowAppBarLayout = null;
    }
}
