/*
 * Holds one row of the content picker list. ButterKnife binds the icon, name and drag handle, and
 * the matching binding class routes touches on the handle to onDrag and clicks on the remove view
 * to onRemoveClick. Both methods relay to the ItemListener given at construction. The item field
 * must be set before a remove click so that onItemRemoved gets it. highlight and clearHighlight
 * scale the whole row up by 2% and back over 100 ms.
 */
package com.evleno.share.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.evleno.R;
import com.evleno.content.picker.model.ContentPickerItem;

import app.ui.Highlightable;
import app.ui.ListThumbnailView;

public class ContentPickerItemViewHolder extends RecyclerView.ViewHolder implements Highlightable {
    public interface ItemListener {
        void onItemClicked(ContentPickerItem item);

        void onDragStarted(ContentPickerItemViewHolder holder);

        void onItemRemoved(ContentPickerItem item);
    }

    @BindView(R.id.icon)
    public ListThumbnailView icon;
    @BindView(R.id.name)
    public TextView name;
    @BindView(R.id.reorder)
    public View dragHandle;
    ItemListener listener;
    public ContentPickerItem item;

    public ContentPickerItemViewHolder(View itemView, ItemListener listener) {
        super(itemView);
        this.listener = listener;
        ButterKnife.bind(this, itemView);
    }

    /**
     * Returning true consumes the touch, so every touch event on the handle, not only the first,
     * reaches onDragStarted.
     */
    @OnTouch
    public boolean onDrag(View v) {
        if (listener != null) {
            listener.onDragStarted(this);
        }
        return true;
    }

    @OnClick
    public void onRemoveClick(View v) {
        if (listener != null) {
            listener.onItemRemoved(item);
        }
    }

    @Override
    public final void highlight() {
        // Cancelling first stops a running scale, so the new animation starts from the current
        // scale instead of competing with it.
        itemView.animate().cancel();
        itemView.animate().setDuration(100)
                .scaleX(1.02f)
                .scaleY(1.02f)
                .start();
    }

    @Override
    public final void clearHighlight() {
        itemView.animate().cancel();
        itemView.animate().setDuration(100)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .start();
    }
}
