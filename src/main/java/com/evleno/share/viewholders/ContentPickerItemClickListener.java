/*
 * Forwards a click on a row to the holder's ItemListener, passing the item captured when this
 * listener was built rather than the holder's own item field.
 */
package com.evleno.share.viewholders;

import android.view.View;

import com.evleno.content.picker.model.ContentPickerItem;

public final class ContentPickerItemClickListener implements View.OnClickListener {
    private ContentPickerItemViewHolder holder;
    private ContentPickerItem item;

    public ContentPickerItemClickListener(ContentPickerItemViewHolder holder,
                                          ContentPickerItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        holder.listener.onItemClicked(item);
    }
}
