package app.ui;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * ItemTouchHelper callback for reorderable lists: a move is applied to the adapter at once, and the
 * adapter reports the new order when the dragged row is released. Subclasses give the movement flags.
 */
public abstract class DragDropCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperAdapter adapter;

    public DragDropCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    public abstract int getMovementFlags(RecyclerView.ViewHolder viewHolder);

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return getMovementFlags(viewHolder);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    /** Rows are never swiped away (every subclass turns swiping off). */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        adapter.dispatchChanges();
    }
}
