/*
 * Fills a static detail section: the base section hands each entry to bindItem, which copies its
 * title and message into a row inflated from one layout, and getTitle supplies the section header.
 */
package com.evleno.showcasereports.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;

import app.ui.ShowcaseDetailItem;
import app.ui.ListSection;

/**
 * Read-only section of title and message pairs taken from ShowcaseDetailItem.Item entries. It has one view
 * type and accepts no item type.
 */
public final class ShowcaseDetailAdapter extends ListSection {
    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Object entry, int idx) {
        ItemViewHolder h = (ItemViewHolder) holder;
        // Entries of any other type fail here with a ClassCastException.
        ShowcaseDetailItem.Item data = (ShowcaseDetailItem.Item) entry;
        h.title.setText(data.title);
        h.message.setText(data.message);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // viewType is ignored because the section has a single row layout.
        return new ItemViewHolder(inflater.inflate(R.layout.listitem_showcase_detail, parent, false));
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.si_detail_info_title);
    }

    @Override
    public boolean accepts(int itemType) {
        return false;
    }

    /**
     * ButterKnife.bind fills title and message through the matching _ViewBinding class, which
     * looks them up by id in the inflated row.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.message)
        TextView message;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
