/*
 * Holds the items and a loading flag for one RecyclerView section, and turns them into rows
 * through two abstract hooks, createItemViewHolder and bindItem. Each setter calls notifyChanged,
 * so the enclosing SectionAdapter, or this adapter when it stands alone, refreshes after every
 * change.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ListSection<T, VH extends RecyclerView.ViewHolder> extends Section<VH> {

    public boolean loading = false;

    protected List<T> items = new ArrayList<>();

    public final void setLoading(boolean loading) {
        this.loading = loading;
        notifyChanged();
    }

    public final void setItems(List<T> items) {
        // A null argument becomes an empty list, so size and isEmpty calls elsewhere need no null
        // check.
        this.items = items == null ? new ArrayList<T>() : items;
        notifyChanged();
    }

    public final void removeItem(T item) {
        // indexOf compares with equals, so only the first equal item is removed. When no item
        // matches, nothing changes and no notification is sent.
        int index = this.items.indexOf(item);
        if (index >= 0) {
            this.items.remove(index);
            notifyChanged();
        }
    }

    @Override
    public boolean isEmpty() {
        // While loading, a section with no items still counts as non-empty, so SectionAdapter
        // keeps showing its header.
        return items.isEmpty() && !loading;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return createItemViewHolder(inflater, parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        // With an empty list and loading set, position 0 has no item, so binding is skipped there
        // instead of calling items.get.
        boolean empty = items.isEmpty() && loading;

        if (!empty || position != 0) {
            T item = items.get(position);

            bindItem(viewHolder, item, position);
        }
    }

    public abstract VH createItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    public abstract void bindItem(VH viewHolder, T item, int position);

}
