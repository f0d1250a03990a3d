/*
 * Binds the three views of SearchResultTitleViewHolder from source by id, typing each as TextView
 * or ProgressBar as its field requires, and stores them in the holder's public fields. unbind
 * nulls all three and the target, and throws IllegalStateException if the binding was already
 * cleared.
 */
package com.evleno.search.adapters.viewholders;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public class SearchResultTitleViewHolder_ViewBinding implements Unbinder {
    /**
     * Nulled by unbind; a second unbind sees null and throws.
     */
    private SearchResultTitleViewHolder target;

    public SearchResultTitleViewHolder_ViewBinding(SearchResultTitleViewHolder target, View source) {
        this.target = target;

        target.textViewTitle = ViewFinder.findViewAsType(source, R.id.textview_search_result_title, "field 'textViewTitle'", TextView.class);
        target.progressBarLoading = ViewFinder.findViewAsType(source, R.id.progressbar_data_loading, "field 'progressBarLoading'", ProgressBar.class);
        target.caption = ViewFinder.findViewAsType(source, R.id.search_title_caption, "field 'caption'", TextView.class);
    }

    @Override
    public final void unbind() {
        SearchResultTitleViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only view references are released; the holder's listener fields are left as they were.
        target.textViewTitle = null;
        target.progressBarLoading = null;
        target.caption = null;
    }
}
