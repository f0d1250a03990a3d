/*
 * Connects EmptySearchResultViewHolder to its layout: the constructor looks up both text views in
 * source by id and stores them in the holder's fields, and unbind drops those references again.
 * Each binding can be unbound once; a second call throws IllegalStateException because target has
 * already been cleared.
 */
package com.evleno.search.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public class EmptySearchResultViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being filled; it is nulled by unbind, which is how a repeated unbind is detected.
     */
    private EmptySearchResultViewHolder target;

    public EmptySearchResultViewHolder_ViewBinding(EmptySearchResultViewHolder target, View source) {
        this.target = target;

        target.tvSearchResult = ViewFinder.findViewAsType(source, R.id.tv_search_result, "field 'tvSearchResult'", TextView.class);
        target.tvSearchAlternative = ViewFinder.findViewAsType(source, R.id.tv_search_alternative, "field 'tvSearchAlternative'", TextView.class);
    }

    @Override
    public final void unbind() {
        EmptySearchResultViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvSearchResult = null;
        target.tvSearchAlternative = null;
    }
}
