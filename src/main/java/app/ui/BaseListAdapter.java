package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter class which allows UI components (e.g. selectable list views) to utilize methods and properties from
 * RecyclerView.Adapter while exposing a straightforward in memory list of items to be shown to the user.
 * <p/>
 * This class allows for easy subclassing, however it is possible to use it in any way possible with RecyclerView.Adapter.
 *
 * @param <T>  Type of item to be used in adapter
 * @param <VH> The viewHolder that can render one of the items
 */
public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH>
        implements PositionFilter, ItemTouchHelperAdapter {

    /**
     * False until the first replaceItems call, so the first setItems always refreshes, even when
     * given an equal list.
     */
    protected boolean loaded = false;
    public List<T> items = new ArrayList<>();
    public ItemListener<T> listener;

    public BaseListAdapter() {
    }

    /**
     * Set items to the given list, does not mark adapter as dirty unless the list has changed.
     * To change specific items, use the adapter as you normally would for a RecyclerView.Adapter
     *
     * @param items List of items to populate adapter with
     */
    public void setItems(List<T> items) {
        // List equality is element-wise, so a different but equal list is skipped. The same
        // instance modified in place also compares equal and is skipped.
        if (loaded && this.items.equals(items)) {
            return;
        }
        replaceItems(items, true);
    }

    /**
     * Modifies in memory list of items
     *
     * @param newItems      New items, or null for empty list
     * @param refreshAdapter Notifies the adapter of the change if true
     */
    public void replaceItems(List<T> newItems, boolean refreshAdapter) {
        // The caller's list is kept by reference, so later changes to it alter the adapter's data
        // without any notification. onItemMove also reorders it in place.
        items = newItems != null ? newItems : new ArrayList<T>();
        loaded = true;

        if (refreshAdapter) {
            notifyDataSetChanged();
        }
    }

    /**
     * Get item at position from single data set
     *
     * @param position Position of item to return
     * @return Item at the position in the list
     */
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return createViewHolder(inflater, parent, viewType);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // A bind carrying payloads leaves the holder unchanged; only full binds reach bindItem.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindItem(holder, getItem(position), position);
    }

    /**
     * Returns position of the current selection in the adapter.
     *
     * @return Position of selected item, or -1 if nothing selected.
     */
    public int getSelectedPosition() {
        // By default there is no selection; subclasses override this to report one.
        return -1;
    }

    @Override
    public boolean accepts(int position) {
        // By default every position is accepted.
        return true;
    }

    public int getPendingPosition() {
        return -1;
    }

    /**
     * True if a selection exists, i.e. getSelectedPosition() is not -1.
     *
     * @return true if a selection exists, false otherwise.
     */
    public boolean hasSelection() {
        return getSelectedPosition() != -1;
    }

    @Override
    public final void onItemMove(int fromPosition, int toPosition) {
        // A move with either position out of range is ignored and sends no notification.
        if ((fromPosition >= 0 && fromPosition < items.size()) &&
                (toPosition >= 0 && toPosition < items.size())) {
            // Adjacent swaps shift the item like a remove followed by an insert. Moving 1 to 3 in
            // [a, b, c, d] gives [a, c, d, b].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(items, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(items, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public final void onItemClear(RecyclerView.ViewHolder viewHolder) {
        if (listener != null) {
            listener.onItemClear(viewHolder);
        }
    }

    @Override
    public final void dispatchChanges() {
        // Without a listener, no refresh is issued either.
        if (listener != null) {
            listener.onItemsChanged(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Interface to be implemented by listeners that are interested with specific items changes into the Adapter
     */
    public interface ItemListener<U> {

        /**
         * Adapter's underlying list of items was changed
         *
         * @param items the new list of items
         */
        void onItemsChanged(List<U> items);

        /**
         * Notifies when an item is cleared
         *
         * @param viewHolder the {@link RecyclerView.ViewHolder}
         *                   object that holds the item being cleared
         */
        void onItemClear(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Called from the final onCreateViewHolder with an inflater for the parent's context.
     */
    public abstract VH createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    public abstract void bindItem(VH holder, T item, int position);

}
