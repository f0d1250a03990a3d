/*
 * Wires SearchResultViewHolder to its layout: each view is looked up in source by id and stored in
 * the holder's fields. The more button also gets a click handler that calls the holder's more
 * method. The button is kept in moreButton so that unbind can remove that handler after clearing
 * the view fields. unbind throws IllegalStateException if called twice.
 */
package com.evleno.search.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;
import com.evleno.search.views.TagsLayout;

import app.ui.ClickListener;
import app.ui.ListThumbnailView;
import app.ui.ViewFinder;

public class SearchResultViewHolder_ViewBinding implements Unbinder {
    private SearchResultViewHolder target;

    /**
     * Kept apart from target.ibMore because unbind nulls that field before it detaches the click
     * handler.
     */
    private View moreButton;

    public SearchResultViewHolder_ViewBinding(final SearchResultViewHolder target, View source) {
        this.target = target;

        target.imageViewSearch = ViewFinder.findViewAsType(source, R.id.icon, "field 'imageViewSearch'", ListThumbnailView.class);
        target.textViewSearchTitle = ViewFinder.findViewAsType(source, R.id.name, "field 'textViewSearchTitle'", TextView.class);
        target.layoutTags = ViewFinder.findViewAsType(source, R.id.layout_tags, "field 'layoutTags'", TagsLayout.class);
        View view;
        // The more view is fetched once as a plain View. It serves as the ibMore field after a
        // cast to ImageView, and also as the click target.
        view = ViewFinder.findView(source, R.id.ib_more, "field 'ibMore' and method 'more'");
        target.ibMore = ViewFinder.castView(view, R.id.ib_more, "field 'ibMore'", ImageView.class);
        moreButton = view;
        // The anonymous handler captures the final target and calls its package-private more
        // method, which is reachable because both classes share a package.
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.more();
            }
        });
        target.snippet = ViewFinder.findViewAsType(source, R.id.id_snippet, "field 'snippet'", TextView.class);
    }

    @Override
    public final void unbind() {
        SearchResultViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageViewSearch = null;
        target.textViewSearchTitle = null;
        target.layoutTags = null;
        target.ibMore = null;
        target.snippet = null;

        // Detaching the handler drops the listener's captured reference to target, so the view no
        // longer holds the unbound holder.
        moreButton.setOnClickListener(null);
        moreButton = null;
    }
}
