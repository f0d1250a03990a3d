/*
 * Attaches the footer holder's progress bar and load-more label by looking them up by id in the
 * source view, and detaches them in unbind. Unbinding twice throws, because the first call drops
 * the target reference.
 */
package com.evleno.content.picker.viewholders;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

/**
 * Binds the views of {@link SearchAutocompleteFooterViewHolder}.
 */
public class SearchAutocompleteFooterViewHolder_ViewBinding implements Unbinder {
    private SearchAutocompleteFooterViewHolder target;

    public SearchAutocompleteFooterViewHolder_ViewBinding(SearchAutocompleteFooterViewHolder target, View source) {
        this.target = target;

        target.progressBar = ViewFinder.findViewAsType(source, R.id.pb_search_footer, "field 'progressBar'", ProgressBar.class);
        target.textLoadMore = ViewFinder.findViewAsType(source, R.id.tv_load_more, "field 'textLoadMore'", TextView.class);
    }

    @Override
    public final void unbind() {
        SearchAutocompleteFooterViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so any later unbind finds null and throws.
        this.target = null;

        target.progressBar = null;
        target.textLoadMore = null;
    }
}
