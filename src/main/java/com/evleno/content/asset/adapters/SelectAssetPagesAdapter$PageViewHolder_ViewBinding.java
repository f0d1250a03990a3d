/*
 * Binds five views of a page list item onto the holder's fields by id when constructed, and clears
 * them again on unbind. Every lookup is required, so a layout missing any of the ids fails at
 * construction. Unbind may run once only: a second call finds the holder reference already cleared
 * and throws.
 */
package com.evleno.content.asset.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public final class SelectAssetPagesAdapter$PageViewHolder_ViewBinding implements Unbinder {
    private SelectAssetPagesAdapter.PageViewHolder holder;

    public SelectAssetPagesAdapter$PageViewHolder_ViewBinding(SelectAssetPagesAdapter.PageViewHolder holder, View view) {
        this.holder = holder;
        holder.title = ViewFinder.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);
        holder.mLayTitle = ViewFinder.findRequiredViewAsType(view, R.id.lay_title, "field 'mLayTitle'", LinearLayout.class);
        holder.thumb = ViewFinder.findRequiredViewAsType(view, R.id.thumb, "field 'thumb'", ImageView.class);
        holder.ivMultiplePages = ViewFinder.findRequiredViewAsType(view, R.id.iv_multiple_pages, "field 'ivMultiplePages'", ImageView.class);
        holder.wrapperPage = ViewFinder.findRequiredViewAsType(view, R.id.wrapper_page, "field 'wrapperPage'", FrameLayout.class);
    }

    @Override
    public final void unbind() {
        SelectAssetPagesAdapter.PageViewHolder holder = this.holder;
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is cleared before the fields, so any later unbind call hits the guard
        // above instead of clearing a holder twice.
        this.holder = null;
        holder.title = null;
        holder.mLayTitle = null;
        holder.thumb = null;
        holder.ivMultiplePages = null;
        holder.wrapperPage = null;
    }
}
