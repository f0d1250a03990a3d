/*
 * Forwards an item view long click to a new ItemLongClickHandler for the adapter item at the
 * holder's current position.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evleno.model.SPChannelNode;

final class ItemLongClickListener implements View.OnLongClickListener {
    private final ChannelNodeAdapter owner;
    private final ChannelNodeAdapter.ChannelNodeViewHolder viewHolder;

    public ItemLongClickListener(ChannelNodeAdapter owner, ChannelNodeAdapter.ChannelNodeViewHolder viewHolder) {
        this.owner = owner;
        this.viewHolder = viewHolder;
    }

    @Override
    public final boolean onLongClick(View view) {
        // The position is read at click time, so a recycled holder acts on its current item; at
        // NO_POSITION false is returned and the long click is not consumed.
        int adapterPositionFor = viewHolder.getAdapterPosition();
        if (adapterPositionFor != RecyclerView.NO_POSITION) {
            return owner.new ItemLongClickHandler((SPChannelNode) owner.items.get(adapterPositionFor)).onLongClick(view);
        }
        return false;
    }
}
