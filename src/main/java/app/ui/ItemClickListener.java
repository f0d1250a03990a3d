/*
 * Forwards an item view click to a new ItemClickHandler for the adapter item at the holder's
 * current position.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evleno.model.SPChannelNode;

final class ItemClickListener implements View.OnClickListener {
    private final ChannelNodeAdapter owner;
    private final ChannelNodeAdapter.ChannelNodeViewHolder viewHolder;

    public ItemClickListener(ChannelNodeAdapter owner, ChannelNodeAdapter.ChannelNodeViewHolder viewHolder) {
        this.owner = owner;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        // The position is read at click time rather than bind time, so a recycled holder acts on
        // its current item; NO_POSITION clicks are ignored.
        int adapterPositionFor = viewHolder.getAdapterPosition();
        if (adapterPositionFor != RecyclerView.NO_POSITION) {
            owner.new ItemClickHandler((SPChannelNode) owner.items.get(adapterPositionFor)).onClick(view);
        }
    }
}
