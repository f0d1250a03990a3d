/*
 * Binds the two views of AbstractContentPickerFragment from an inflated layout and clears them
 * again on unbind.
 */
package com.evleno.content.picker.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public class AbstractContentPickerFragment_ViewBinding implements Unbinder {
    private AbstractContentPickerFragment target;

    public AbstractContentPickerFragment_ViewBinding(AbstractContentPickerFragment target, View source) {
        // The target is kept only so unbind can clear its fields.
        this.target = target;

        target.recyclerView = ViewFinder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.emptyView = ViewFinder.findRequiredView(source, R.id.emptyview, "field 'emptyView'", TextView.class);
    }

    @Override
    public final void unbind() {
        AbstractContentPickerFragment target = this.target;
        // Unbinding twice throws, because the target is dropped on the first call; after that call
        // both view fields are null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.recyclerView = null;
        target.emptyView = null;
    }
}
