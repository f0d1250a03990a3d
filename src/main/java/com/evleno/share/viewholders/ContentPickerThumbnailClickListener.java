package com.evleno.share.viewholders;

import android.view.View;

import com.evleno.content.picker.model.ContentPickerItem;

/**
 * Click on a picked item's thumbnail: hands the item to the holder's listener, if any.
 */
public final class ContentPickerThumbnailClickListener implements View.OnClickListener {
    private final ContentPickerItemViewHolder holder;
    private final ContentPickerItem item;

    public ContentPickerThumbnailClickListener(ContentPickerItemViewHolder holder, ContentPickerItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (holder.listener != null) {
            holder.listener.onItemClicked(item);
        }
    }
}
