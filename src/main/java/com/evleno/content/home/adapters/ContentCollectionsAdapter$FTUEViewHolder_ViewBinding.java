/*
 * Binds and releases the single try-out text view of the FTUE card holder: the constructor looks
 * it up by id in the inflated card and stores it on the holder, and unbind clears it once.
 */
package com.evleno.content.home.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public final class ContentCollectionsAdapter$FTUEViewHolder_ViewBinding implements Unbinder {
    private ContentCollectionsAdapter.FTUEViewHolder target;

    public ContentCollectionsAdapter$FTUEViewHolder_ViewBinding(ContentCollectionsAdapter.FTUEViewHolder target, View source) {
        this.target = target;
        target.tryOut = ViewFinder.findView(source, R.id.try_out, "field 'tryOut'", TextView.class);
    }

    @Override
    public final void unbind() {
        com.evleno.content.home.adapters.ContentCollectionsAdapter.FTUEViewHolder target = this.target;
        // A second unbind finds the target already nulled and throws instead of clearing again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.tryOut = null;
        }
    }
}
