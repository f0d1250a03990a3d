/*
 * Wires a search-autocomplete empty-state holder to its layout. The constructor looks up the
 * empty_view TextView in the source view and stores it on the target, and unbind clears that field
 * again.
 */
package com.evleno.content.picker.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

/**
 * Binds the views of {@link SearchAutocompleteEmptyViewHolder}.
 */
public class SearchAutocompleteEmptyViewHolder_ViewBinding implements Unbinder {
    private SearchAutocompleteEmptyViewHolder target;

    public SearchAutocompleteEmptyViewHolder_ViewBinding(SearchAutocompleteEmptyViewHolder target, View source) {
        this.target = target;

        target.textView = ViewFinder.findViewAsType(source, R.id.empty_view, "field 'textView'", TextView.class);
    }

    @Override
    public final void unbind() {
        SearchAutocompleteEmptyViewHolder target = this.target;
        if (target == null) {
            // A second unbind call ends here, because the first call already set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.textView = null;
    }
}
