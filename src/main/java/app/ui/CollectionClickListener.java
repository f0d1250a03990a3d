/*
 * Resolves a click on a collection row to the collection bound at that holder's current adapter
 * position, and hands it to a new CollectionClickHandler from the adapter.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evleno.content.collections.model.Collection;
import com.evleno.content.home.adapters.ContentCollectionsAdapter;

public final class CollectionClickListener implements View.OnClickListener {

    private final ContentCollectionsAdapter adapter;
    private final ContentCollectionsAdapter.ItemViewHolder holder;

    public CollectionClickListener(ContentCollectionsAdapter adapter, ContentCollectionsAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        ContentCollectionsAdapter adapter1 = adapter;
        RecyclerView.ViewHolder viewHolder = holder;
        int i;
        // The position is -1 when the holder is detached or the adapter reports none, and the click is then
        // ignored.
        if(viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            i = -1;
        }
        else {
            i = viewHolder.getAdapterPosition();
        }
        int position = i;
        if (position != -1) {
            // A new handler is built for each click around the item at that position; for a holder
            // at adapter position 3 that is getItem(3), cast to Collection.
            adapter1.new CollectionClickHandler((Collection) adapter1.getItem(position)).onClick(v);
        }
    }
}
