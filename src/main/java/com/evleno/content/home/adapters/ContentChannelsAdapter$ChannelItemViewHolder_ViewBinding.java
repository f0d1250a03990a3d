/*
 * Extends the view-more binding with the channel item's logo: the parent binds title and
 * background, this class adds logo, and unbind clears logo before letting the parent clear the
 * rest.
 */
package com.evleno.content.home.adapters;

import android.view.View;

import com.evleno.R;

import app.ui.LogoImageView;
import app.ui.ViewFinder;

public final class ContentChannelsAdapter$ChannelItemViewHolder_ViewBinding extends ContentChannelsAdapter$ViewMoreViewHolder_ViewBinding {

    /**
     * Its own holder reference, since the parent's field is private; it records whether this level
     * has already been unbound.
     */
    private ContentChannelsAdapter.ChannelItemViewHolder holder2;

    public ContentChannelsAdapter$ChannelItemViewHolder_ViewBinding(ContentChannelsAdapter.ChannelItemViewHolder holder, View source) {
        super(holder, source);
        this.holder2 = holder;

        holder.logo = ViewFinder.findViewAsType(source, R.id.logo, "field 'logo'", LogoImageView.class);
    }

    @Override
    public final void unbind() {
        ContentChannelsAdapter.ChannelItemViewHolder holder = this.holder2;
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder2 = null;

        holder.logo = null;

        super.unbind();
    }
}
