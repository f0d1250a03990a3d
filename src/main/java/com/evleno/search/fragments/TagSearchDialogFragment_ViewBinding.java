/*
 * Extends the base binding with the tag dialog's back arrow and search view, routing arrow clicks
 * to onClickArrow. unbind clears these two fields and the arrow listener, then delegates to the
 * base unbind. The subclass keeps its own target reference, so each level rejects a repeated
 * unbind on its own.
 */
package com.evleno.search.fragments;

import android.support.v7.widget.SearchView;
import android.view.View;

import com.evleno.R;

import app.ui.ClickListener;
import app.ui.TintedImageView;
import app.ui.ViewFinder;

public class TagSearchDialogFragment_ViewBinding extends AbstractSearchDialogFragment_ViewBinding {
    public TagSearchDialogFragment_ViewBinding(final TagSearchDialogFragment target, View view) {
        super(target, view);
        // A typed reference kept apart from the base class's private one.
        this.target = target;

        View view2 = ViewFinder.findRequiredView(view, R.id.imageview_arrow_left, "field 'arrowImageView' and method 'onClickArrow'");
        target.arrowImageView = ViewFinder.castView(view2, R.id.imageview_arrow_left, "field 'arrowImageView'", TintedImageView.class);
        arrowView = view2;
        view2.setOnClickListener(new ClickListener() {
            @Override
            public final void doClick(View view) {
                target.onClickArrow();
            }
        });

        // The search view gets no listener here because the fragment attaches its listeners in
        // onCreateView.
        target.searchView = ViewFinder.findRequiredViewAsType(view, R.id.search_view, "field 'searchView'", SearchView.class);
    }

    @Override
    public final void unbind() {
        TagSearchDialogFragment binder = target;
        if (binder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        binder.arrowImageView = null;
        binder.searchView = null;

        arrowView.setOnClickListener(null);
        arrowView = null;

        // The base fields and button listeners are cleared last.
        super.unbind();
    }

    private TagSearchDialogFragment target;
    private View arrowView;
}
