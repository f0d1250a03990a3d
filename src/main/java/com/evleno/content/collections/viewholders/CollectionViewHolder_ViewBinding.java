/*
 * Finds the four views of a CollectionViewHolder by id and stores them in its fields, and clears
 * those fields again on unbind.
 */
package com.evleno.content.collections.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.CollectionPreviewView;
import app.ui.ViewFinder;

public class CollectionViewHolder_ViewBinding implements Unbinder {
    private CollectionViewHolder holder;

    public CollectionViewHolder_ViewBinding(CollectionViewHolder holder, View source) {
        this.holder = holder;

        // Each lookup passes the id, a string naming the target field, and the expected view
        // class.
        holder.title = ViewFinder.findViewAsType(source, R.id.title, "field 'title'", TextView.class);
        holder.subtitle = ViewFinder.findViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
        holder.collectionPreview = ViewFinder.findViewAsType(source, R.id.icon, "field 'collectionPreview'", CollectionPreviewView.class);
        holder.iconWrapper = ViewFinder.findViewAsType(source, R.id.icon_wrapper, "field 'iconWrapper'", ViewGroup.class);
    }

    @Override
    public final void unbind() {
        // The holder reference is cleared before the fields, so a second unbind finds null and
        // throws.
        CollectionViewHolder holder = this.holder;
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        holder.title = null;
        holder.subtitle = null;
        holder.collectionPreview = null;
        holder.iconWrapper = null;
    }
}
