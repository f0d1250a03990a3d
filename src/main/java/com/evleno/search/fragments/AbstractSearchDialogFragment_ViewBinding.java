/*
 * Binds the base dialog's title, recycler view and two buttons from an inflated view into the
 * fragment's fields, and routes the button clicks to onNegativeClick and onPositiveClick. Each
 * lookup is given a description of the field and method it serves. unbind reverses the binding by
 * nulling the fragment fields, detaching the click listeners and dropping its own references, and
 * it may run only once.
 */
package com.evleno.search.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ClickListener;
import app.ui.ViewFinder;

public class AbstractSearchDialogFragment_ViewBinding implements Unbinder {
    public AbstractSearchDialogFragment_ViewBinding(final AbstractSearchDialogFragment target, View view) {
        // This reference is kept so that unbind can clear the fields; a null value marks the
        // binding as already cleared.
        this.target = target;

        target.titleTextView = ViewFinder.findRequiredViewAsType(view, R.id.textview_title, "field 'titleTextView'", TextView.class);
        target.recyclerViewSearchFilters = ViewFinder.findRequiredViewAsType(view, R.id.recyclerview_searchfilters, "field 'recyclerViewSearchFilters'", RecyclerView.class);
        View view2 = ViewFinder.findRequiredView(view, R.id.button_cancel, "field 'cancelButton' and method 'onNegativeClick'");
        target.cancelButton = ViewFinder.castView(view2, R.id.button_cancel, "field 'cancelButton'", Button.class);
        // The button view is kept separately so its listener can still be removed after the
        // fragment's field has been nulled.
        cancelButtonView = view2;
        view2.setOnClickListener(new ClickListener() {
            @Override
            public final void doClick(View view) {
                target.onNegativeClick(view);
            }
        });

        View view3 = ViewFinder.findRequiredView(view, R.id.button_ok, "field 'okButton' and method 'onPositiveClick'");
        target.okButton = ViewFinder.castView(view3, R.id.button_ok, "field 'okButton'", Button.class);
        okButtonView = view3;
        view3.setOnClickListener(new ClickListener() {
            @Override
            public final void doClick(View view) {
                target.onPositiveClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        AbstractSearchDialogFragment fragment = target;
        if (fragment == null) {
            // A second call fails here because the first call set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        fragment.titleTextView = null;
        fragment.recyclerViewSearchFilters = null;
        fragment.cancelButton = null;
        fragment.okButton = null;
        // Removing the listeners drops the anonymous click handlers, which hold references to the
        // fragment.
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
        okButtonView.setOnClickListener(null);
        okButtonView = null;
    }

    private AbstractSearchDialogFragment target;
    private View cancelButtonView;
    private View okButtonView;
}
