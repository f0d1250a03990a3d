/*
 * Looks up the recent-search text view in source by id and stores it on the holder. unbind clears
 * that field and the stored holder, and throws IllegalStateException if called a second time.
 */
package com.evleno.search.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public class RecentSearchViewHolder_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind, so a non-null value means the binding is still
     * live.
     */
    private RecentSearchViewHolder target;

    public RecentSearchViewHolder_ViewBinding(RecentSearchViewHolder target, View source) {
        this.target = target;

        target.textViewSearch = ViewFinder.findViewAsType(source, R.id.textview_recent_search, "field 'textViewSearch'", TextView.class);
    }

    @Override
    public final void unbind() {
        RecentSearchViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textViewSearch = null;
    }
}
