package app.ui;

import android.support.v7.widget.RecyclerView;

/** A list adapter whose rows can be dragged: moves rows, asks for a drag, and reports the new order. */
public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);

    void onItemClear(RecyclerView.ViewHolder viewHolder);

    void dispatchChanges();
}
