/*
 * Long-click counterpart of the collection row click: it finds the collection at the holder's
 * current adapter position and lets a new CollectionLongClickHandler decide whether the long click
 * is consumed.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evleno.content.collections.model.Collection;
import com.evleno.content.home.adapters.ContentCollectionsAdapter;

public final class CollectionLongClickListener implements View.OnLongClickListener {

    private final ContentCollectionsAdapter adapter;
    private final ContentCollectionsAdapter.ItemViewHolder holder;

    public CollectionLongClickListener(ContentCollectionsAdapter adapter, ContentCollectionsAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View v) {
        ContentCollectionsAdapter adapter1 = adapter;
        RecyclerView.ViewHolder viewHolder = holder;
        int i;
        // The position is -1 when the holder is detached or the adapter reports none, and it is looked up at
        // click time.
        if(viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            i = -1;
        }
        else {
            i = viewHolder.getAdapterPosition();
        }
        int position = i;
        // With no position the result is false, so the long click is not consumed; otherwise the
        // handler's own return value is passed back.
        return position != -1 &&
                adapter1.new CollectionLongClickHandler((Collection) adapter1.getItem(position)).onLongClick(v);
    }
}
