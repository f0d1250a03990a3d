/*
 * Wires the collection card holder to its views: the constructor finds the card layout, title,
 * subtitle and preview by id in the inflated item and assigns them to the holder's fields, and
 * unbind nulls those same four fields so the holder stops referencing them.
 */
package com.evleno.content.home.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.CollectionPreviewView;
import app.ui.ViewFinder;
import app.ui.WidthAwareLayout;

public final class ContentCollectionsAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private ContentCollectionsAdapter.ItemViewHolder target;

    public ContentCollectionsAdapter$ItemViewHolder_ViewBinding(com.evleno.content.home.adapters.ContentCollectionsAdapter.ItemViewHolder target, View source) {
        this.target = target;
        target.cardView = ViewFinder.findView(source, R.id.card_view, "field 'cardView'", WidthAwareLayout.class);
        target.name = ViewFinder.findView(source, R.id.name, "field 'name'", TextView.class);
        target.subtitle = ViewFinder.findView(source, R.id.subtitle, "field 'subtitle'", TextView.class);
        // The preview widget is looked up under the icon id, so the layout's view with that id
        // must be a CollectionPreviewView.
        target.collectionPreview = ViewFinder.findView(source, R.id.icon, "field 'collectionPreview'", CollectionPreviewView.class);
    }

    @Override
    public final void unbind() {
        com.evleno.content.home.adapters.ContentCollectionsAdapter.ItemViewHolder target = this.target;
        // Unbinding works once: the target is nulled first, so a repeated call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.cardView = null;
            target.name = null;
            target.subtitle = null;
            target.collectionPreview = null;
        }
    }
}
