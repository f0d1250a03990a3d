/*
 * Shows collection item groups as grid cells and tracks a selection keyed by each group's head
 * item id. A long click asks the listener to start selection mode and selects the pressed group;
 * while selectionMode is true, clicks toggle groups in selectedItems, and otherwise they go to
 * onItemClick. Both click listeners read and write the adapter's selectionMode, selectedItems and
 * selectionListener, and report the count after each change.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evleno.content.collections.model.CollectionItemGroup;
import com.evleno.icons.GridItemView;

public final class CollectionItemsAdapter extends BaseListAdapter<CollectionItemGroup, RecyclerView.ViewHolder> {
    public boolean selectionMode = false;
    /**
     * Selected groups keyed by head item id; a group counts as selected while its key maps to a
     * non-null value.
     */
    public final SparseItemMap<CollectionItemGroup> selectedItems = new SparseItemMap<>();
    public SelectionListener selectionListener;

    @Override
    public final RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup, int viewType) {
        return new GridItemHolder(new GridItemView(viewGroup.getContext()));
    }

    @Override
    public final void bindItem(RecyclerView.ViewHolder viewHolder, CollectionItemGroup object, int position) {
        GridItemHolder holder = (GridItemHolder) viewHolder;
        CollectionItemGroup itemGroup = object;
        // The activated state is refreshed on every bind, so selection changes show even when the
        // rest of the bind is skipped.
        holder.gridItemView.setActivated(selectionMode && selectedItems.get(itemGroup.head.getId()) != null);

        // A holder already showing this head id keeps its content and listeners from that earlier
        // bind; itemId 0 marks an unbound holder, so an item whose id is 0 is bound every time.
        if (holder.itemId != 0 && holder.itemId == itemGroup.head.getId())
            return;
        holder.itemId = itemGroup.head.getId();
        holder.gridItemView.bindItem(itemGroup.head, itemGroup.isComplete());
        holder.itemView.setOnClickListener(new ItemClickListener(itemGroup));
        holder.itemView.setOnLongClickListener(new ItemLongClickListener(itemGroup));
    }

    public interface SelectionListener {
        void onSelectionCountChanged(int count);

        void onItemClick(CollectionItemGroup collectionItemGroup);

        void onSelectionModeStarted();
    }

    final class ItemLongClickListener implements View.OnLongClickListener {
        private final CollectionItemGroup group;
        private CollectionItemsAdapter owner;

        public ItemLongClickListener(CollectionItemGroup collectionItemGroup) {
            owner = CollectionItemsAdapter.this;
            group = collectionItemGroup;
        }

        @Override
        public final boolean onLongClick(View v) {
            // When already selecting or when no listener is set, the long press is left
            // unconsumed.
            if (owner.selectionMode || owner.selectionListener == null)
                return false;

            // The listener is told first; the adapter's selectionMode flag is not changed here.
            owner.selectionListener.onSelectionModeStarted();
            if (owner.selectedItems.get(group.head.getId()) == null) {
                owner.selectedItems.put(group.head.getId(), group);
                v.setActivated(true);
            }

            if (owner.selectionListener != null) {
                CollectionItemsAdapter owner = this.owner;
                // The count sent is the size of the list flattenGroupList builds from the selected
                // groups.
                owner.selectionListener.onSelectionCountChanged(CollectionItemGroup.flattenGroupList(owner.selectedItems).size());
            }
            return true;
        }
    }

    final class ItemClickListener implements View.OnClickListener {
        private final CollectionItemGroup group;
        private CollectionItemsAdapter owner;

        public ItemClickListener(CollectionItemGroup collectionItemGroup) {
            owner = CollectionItemsAdapter.this;
            group = collectionItemGroup;
        }

        @Override
        public final void onClick(View v) {
            // Toggle: an unselected group is added and its view activated, a selected one is
            // removed and deactivated, then the new count is reported.
            if (owner.selectionMode) {
                if (owner.selectedItems.get(group.head.getId()) == null) {
                    owner.selectedItems.put(group.head.getId(), group);
                    v.setActivated(true);
                } else {
                    owner.selectedItems.remove(group.head.getId());
                    v.setActivated(false);
                }

                if (owner.selectionListener != null) {
                    CollectionItemsAdapter adapter = owner;
                    adapter.selectionListener.onSelectionCountChanged(CollectionItemGroup.flattenGroupList(adapter.selectedItems).size());
                }
            } else if (owner.selectionListener != null) {
                owner.selectionListener.onItemClick(group);
            }
        }
    }

    public static final class GridItemHolder extends RecyclerView.ViewHolder implements Highlightable {
        GridItemView gridItemView;
        long itemId;

        public GridItemHolder(GridItemView view) {
            super(view);
            gridItemView = view;
        }

        /**
         * Cancels any running scale animation first so highlight and clearHighlight do not fight;
         * highlight grows the cell to 110% over 100 ms and clearHighlight returns it to 100%.
         */
        @Override
        public final void highlight() {
            itemView.animate().cancel();
            itemView.animate().setDuration(100L).scaleX(1.1f).scaleY(1.1f).start();
        }

        @Override
        public final void clearHighlight() {
            itemView.animate().cancel();
            itemView.animate().setDuration(100L).scaleX(1.0f).scaleY(1.0f).start();
        }
    }
}
