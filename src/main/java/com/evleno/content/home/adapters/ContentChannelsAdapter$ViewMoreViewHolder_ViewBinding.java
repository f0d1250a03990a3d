/*
 * Binds the title and background views of a ViewMoreViewHolder by id and clears them on unbind;
 * the channel item binding builds on it.
 */
package com.evleno.content.home.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.PositionImageView;
import app.ui.ViewFinder;

public class ContentChannelsAdapter$ViewMoreViewHolder_ViewBinding implements Unbinder {
    private ContentChannelsAdapter.ViewMoreViewHolder holder;

    public ContentChannelsAdapter$ViewMoreViewHolder_ViewBinding(ContentChannelsAdapter.ViewMoreViewHolder holder, View source) {
        this.holder = holder;

        // The title field is filled from the view with id name.
        holder.title = ViewFinder.findViewAsType(source, R.id.name, "field 'title'", TextView.class);
        holder.background = ViewFinder.findViewAsType(source, R.id.background, "field 'background'", PositionImageView.class);
    }

    @Override
    public void unbind() {
        ContentChannelsAdapter.ViewMoreViewHolder holder = this.holder;
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        holder.title = null;
        holder.background = null;
    }
}
