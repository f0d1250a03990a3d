/*
 * Adapter that shows search filters as checkbox rows and reports at least one row, so an empty
 * list shows a single empty-message row instead. getFilter lazily creates an ItemFilter that keeps
 * its own source list and rebuilds a filtered list on each constraint. It publishes that list back
 * through replaceItems and sets emptyResult, which picks the message the empty row shows. bindItem
 * registers the adapter as each row holder's listener, and onFilterChanged keeps selectedItems,
 * which bindItem reads to restore checked states. setItems also points an existing filter at the
 * new list.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.evleno.R;
import com.evleno.search.interfaces.SearchFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * RecyclerView adapter for a filterable list of multiple choice items.
 * Shows an empty view when there are no items.
 *
 * @param <T> the type of item to show
 */
public final class SearchFilterAdapter<T extends SearchFilter> extends BaseListAdapter
        implements
        Filterable,
        FilterSelectionListener<T> {

    /**
     * performFiltering sets this to true whenever a non-blank constraint was applied, so an empty
     * result then shows search_empty. It sets it to false for a blank constraint or an empty
     * source, which selects search_tag_empty.
     */
    boolean emptyResult = false;
    public List<T> selectedItems;
    private ItemFilter filterer;

    public final class ItemFilter
            extends Filter {

        /**
         * Source list searched on each pass. It starts as a copy, but setItems later replaces it
         * with the caller's list object itself.
         */
        List<T> items;
        private SearchFilterAdapter owner;
        /**
         * Reused on every pass: it is cleared, refilled and handed out as results.values, so each
         * publish passes the same list object.
         */
        private final List<T> filtered;

        public ItemFilter(List<T> items) {
            owner = SearchFilterAdapter.this;
            this.items = new ArrayList<>(items);
            this.filtered = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // With no source items, returning null makes publishResults skip replaceItems, so the
            // displayed list stays as it is.
            if (items.isEmpty()) {
                owner.emptyResult = false;
                return null;
            }

            filtered.clear();
            FilterResults filterResults = new FilterResults();
            if (TextHelper.isEmpty(constraint)) {
                owner.emptyResult = false;
                filtered.addAll(items);
            } else {
                owner.emptyResult = true;
                // The constraint is lower-cased with the default locale and trimmed, so " PDF "
                // becomes "pdf", which is then matched case-insensitively inside each label.
                // Android's Filter runs this method on a worker thread and publishResults on the
                // main thread.
                String filterText = constraint.toString().toLowerCase(Locale.getDefault()).trim();
                for (T value : items) {
                    if (TextHelper.containsIgnoreCase(value.getLabel(), filterText)) {
                        filtered.add(value);
                    }
                }
            }
            filterResults.values = filtered;
            filterResults.count = filtered.size();
            return filterResults;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // results is null only in the empty-source case of performFiltering.
            if (results != null) {
                owner.replaceItems((List<T>) results.values, true);
            }
        }

    }

    @Override
    @SuppressWarnings("unchecked")
    public final T getItem(int position) {
        // With no items, position 0 is the empty-view row, so null is returned instead of reading
        // the underlying list.
        return super.getItemCount() == 0 ? null : (T) super.getItem(position);
    }

    @Override
    public final int getItemViewType(int position) {
        // Only position 0 can be the empty view, because getItemCount reports exactly one row when
        // the list is empty.
        final int itemCount = super.getItemCount();
        switch (position) {
            case 0:
                // 1 is the empty view, shown as the only row when there are no items
                return itemCount == 0 ? 1 : 0;
            default:
                return 0;
        }
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(
            LayoutInflater layoutInflater,
            ViewGroup viewGroup,
            int viewType) {
        // The types match getItemViewType: 0 is a checkbox row bound to a filter and 1 is the
        // empty-message row. Any other type returns null.
        switch (viewType) {
            case 0: {
                View itemView = layoutInflater.inflate(R.layout.dialog_searchfilter_multiple_choice_item, viewGroup, false);
                return new FilterViewHolder<>(itemView);
            }
            case 1: {
                View itemView = layoutInflater.inflate(R.layout.dialog_tag_filter_emptyview, viewGroup, false);
                return new TextViewHolder(itemView);
            }
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void bindItem(RecyclerView.ViewHolder holder, Object item, int viewType) {
        SearchFilter filter = (SearchFilter) item;
        if (holder instanceof FilterViewHolder) {
            FilterViewHolder<T> filterHolder = (FilterViewHolder<T>) holder;
            filterHolder.filter = (T) filter;
            filterHolder.checkBox.setText(filter.getLabel());

            // contains uses equals, so a filter equal to a selected one shows as checked even when
            // it is a different object. Rebinding a recycled holder resets the box from this list.
            boolean isChecked = selectedItems != null && selectedItems.contains(filter);
            filterHolder.checkBox.setChecked(isChecked);

            // The adapter is set as the holder's listener, the role that onFilterChanged fills.
            filterHolder.filterListener = this;
            return;
        }
        if (holder instanceof TextViewHolder) {
            TextViewHolder filterHolder = (TextViewHolder) holder;
            // This reflects the most recent filtering pass. For example, typing "xyz" with no
            // match shows search_empty, while a list that is empty with no constraint shows
            // search_tag_empty.
            if (emptyResult) {
                filterHolder.textView.setText(R.string.search_empty);
            } else {
                filterHolder.textView.setText(R.string.search_tag_empty);
            }
        }

    }

    @Override
    public final int getItemCount() {
        final int itemCount = super.getItemCount();
        // An empty list counts as one row so the empty view appears; for example, 0 items gives 1
        // and 5 items gives 5.
        return itemCount == 0 ? 1 : itemCount;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void setItems(List list) {
        super.setItems(list);

        // Keeps an existing filter searching the new list. Before the first getFilter call there
        // is no filter, and getFilter later copies the items at that point.
        if (filterer != null) {
            filterer.items = list;
        }
    }

    /**
     * Gets a filter for the internal list.
     *
     * @return a Filter to use
     */
    @Override
    public final Filter getFilter() {
        // Created once from the adapter's current items and reused afterwards, so every caller
        // shares one ItemFilter and its filtered list.
        if (filterer == null) {
            filterer = new ItemFilter(items);
        }
        return filterer;
    }

    @Override
    public final void onFilterChanged(boolean isChecked, T filter) {
        // Created on the first checkbox change; until then bindItem treats every item as
        // unchecked.
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }

        // Adding does not check for duplicates, so a filter reported checked twice is stored twice
        // and a single remove drops only one copy.
        if (isChecked) {
            selectedItems.add(filter);
        } else {
            selectedItems.remove(filter);
        }
    }

}
