/*
 * Finds the closeable tag button in source by its id, typed as CloseableTagButton, and stores it
 * on SearchFilterViewHolder. unbind nulls that field and the target, and rejects a second call
 * with IllegalStateException.
 */
package com.evleno.search.adapters.viewholders;

import android.view.View;

import butterknife.Unbinder;

import com.evleno.R;

import app.CloseableTagButton;
import app.ui.ViewFinder;

public class SearchFilterViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and the first unbind.
     */
    private SearchFilterViewHolder target;

    public SearchFilterViewHolder_ViewBinding(SearchFilterViewHolder target, View source) {
        this.target = target;

        target.buttonCloseTags = ViewFinder.findViewAsType(source, R.id.button_tag_closeable, "field 'buttonCloseTags'", CloseableTagButton.class);
    }

    @Override
    public final void unbind() {
        SearchFilterViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.buttonCloseTags = null;
    }
}
