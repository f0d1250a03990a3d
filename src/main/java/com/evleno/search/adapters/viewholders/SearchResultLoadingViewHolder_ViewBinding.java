/*
 * Binds the progress bar and message view of SearchResultLoadingViewHolder from source by id. The
 * progress bar is kept as a plain View and needs no cast, while the message is typed as TextView.
 * unbind clears both and throws IllegalStateException on a second call.
 */
package com.evleno.search.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public class SearchResultLoadingViewHolder_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null here makes any later unbind throw.
     */
    private SearchResultLoadingViewHolder target;

    public SearchResultLoadingViewHolder_ViewBinding(SearchResultLoadingViewHolder target, View source) {
        this.target = target;

        target.progressBar = ViewFinder.findView(source, R.id.progressbar, "field 'progressBar'");
        target.message = ViewFinder.findViewAsType(source, R.id.message, "field 'message'", TextView.class);
    }

    @Override
    public final void unbind() {
        SearchResultLoadingViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressBar = null;
        target.message = null;
    }
}
