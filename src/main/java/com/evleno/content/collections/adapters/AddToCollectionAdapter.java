/*
 * Feeds a RecyclerView that lets the user pick a collection or create one. A create-new row always
 * comes first, then an optional header plus rows for state.collections, then an optional header
 * plus rows for state.selectedCollections, and an empty row when both lists are empty and
 * showCreateNewOption is set. getItemCount, getItemViewType and onBindViewHolder each recompute
 * this layout from the shared state, so they must agree on the same offsets. Clicks on collection
 * rows and on the create-new row are forwarded to listener when one is set.
 */
package com.evleno.content.collections.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;
import com.evleno.content.collections.model.Collection;
import com.evleno.content.collections.viewholders.CollectionViewHolder;

import app.ui.CollectionBundle;
import app.ui.PositionFilter;
import app.ui.TintedImageView;
import app.ui.ThemeTinter;

public final class AddToCollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PositionFilter, CollectionViewHolder.CollectionClickListener {

    private static final int VIEW_TYPE_CREATE_NEW = 0;
    private static final int VIEW_TYPE_HEADER_RECENTLY_EDITED = 1;
    private static final int VIEW_TYPE_HEADER_ALL_COLLECTIONS = 2;
    private static final int VIEW_TYPE_ITEM_COLLECTION = 3;
    private static final int VIEW_TYPE_ITEM_SELECTED_COLLECTION = 4;
    private static final int VIEW_TYPE_ITEM_EMPTY = 5;

    /**
     * Read afresh by every count, type and bind call; nothing here notifies the RecyclerView when
     * its lists change.
     */
    public CollectionBundle state = new CollectionBundle();
    /**
     * Controls only the empty-state row; the create-new row is shown regardless of this flag.
     */
    public boolean showCreateNewOption = false;
    public AddToCollectionListener listener;

    /**
     * Example: 2 collections and 3 selected collections give 1 + 3 + 4 = 8 rows; with both lists
     * empty the count is 2 if showCreateNewOption is set, else 1.
     */
    @Override
    public final int getItemCount() {
        // Add the "create new" item at the top.
        int itemCount = 1;

        // Add the "recently edited" header and collection items if there are any.
        if (!state.collections.isEmpty()) {
            // Add one header item and one item for each collection.
            itemCount += 1 + state.collections.size();
        }

        // Add the "all collections" header and collection items.
        if (!state.selectedCollections.isEmpty()) {
            // Add one header item and one item for each collection.
            itemCount += 1 + state.selectedCollections.size();
        }

        // If both lists are empty, display the empty state view.
        if (state.collections.isEmpty() && state.selectedCollections.isEmpty() && showCreateNewOption) {
            itemCount += 1;
        }

        return itemCount;
    }

    @Override
    public final int getItemViewType(int position) {

        // Always display the "create new collection" as the first item.
        if (position == 0) {
            return VIEW_TYPE_CREATE_NEW;
        }

        // offset counts positions after the create-new row and is shifted past each section that
        // is present. Example with 2 collections and 3 selected: position 5 gives offset 4, which
        // is past the first header and its 2 rows, so it becomes 1 and maps to the first selected
        // row.
        int offset = position - 1;

        // Display the "recently edited" header and items if not empty.
        if (!state.collections.isEmpty()) {
            if (offset == 0) {
                return VIEW_TYPE_HEADER_RECENTLY_EDITED;
            }

            if (offset - 1 < state.collections.size()) {
                return VIEW_TYPE_ITEM_COLLECTION;
            }

            offset = offset - 1 - state.collections.size();
        }

        // Display the "all collections" header and items if not empty.
        if (!state.selectedCollections.isEmpty()) {
            if (offset == 0) {
                return VIEW_TYPE_HEADER_ALL_COLLECTIONS;
            }

            if (offset - 1 < state.selectedCollections.size()) {
                return VIEW_TYPE_ITEM_SELECTED_COLLECTION;
            }

            offset = offset - 1 - state.selectedCollections.size();
        }

        // If both recently edited and all collections are empty, display an empty info text.
        if (state.collections.isEmpty() && state.selectedCollections.isEmpty() && showCreateNewOption) {
            return VIEW_TYPE_ITEM_EMPTY;
        }

        // Reached for positions past the last row; it yields the same value as
        // VIEW_TYPE_CREATE_NEW.
        return 0;
    }

    /**
     * Accepts a position when the row right after it is a section header; with 2 collections and 3
     * selected, positions 0 and 3 pass because the headers sit at 1 and 4.
     */
    @Override
    public final boolean accepts(int position) {
        int itemViewType = getItemViewType(position+1);
        return itemViewType == VIEW_TYPE_HEADER_RECENTLY_EDITED || itemViewType == VIEW_TYPE_HEADER_ALL_COLLECTIONS;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case VIEW_TYPE_CREATE_NEW:
                return new CreateNewViewHolder(inflater.inflate(R.layout.listitem_add_to_collection_create_new, parent, false));
            case VIEW_TYPE_HEADER_RECENTLY_EDITED:
            case VIEW_TYPE_HEADER_ALL_COLLECTIONS:
                return new HeaderViewHolder(inflater.inflate(R.layout.listitem_add_to_collection_header, parent, false));
            case VIEW_TYPE_ITEM_COLLECTION:
            case VIEW_TYPE_ITEM_SELECTED_COLLECTION:
                // Both collection sections share one layout and holder, with this adapter as its
                // click listener.
                return new CollectionViewHolder(inflater.inflate(R.layout.listitem_add_to_collection_collection, parent,false), this, false);
            case VIEW_TYPE_ITEM_EMPTY:
                return new EmptyViewHolder2(inflater.inflate(R.layout.listitem_add_to_collection_empty, parent,false));
        }
        // View types outside the six constants yield no holder.
        return null;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Empty rows need no binding and fall through the switch.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_CREATE_NEW:
                CreateNewViewHolder createNewHolder = (CreateNewViewHolder) holder;
                createNewHolder.title.setTextColor(ThemeTinter.getCurrentColor());
                createNewHolder.icon.setTintColor(ThemeTinter.getCurrentColor());
                break;
            case VIEW_TYPE_HEADER_RECENTLY_EDITED:
                ((HeaderViewHolder) holder).title.setText(R.string.collection_add_recently_edited);
                break;
            case VIEW_TYPE_HEADER_ALL_COLLECTIONS:
                ((HeaderViewHolder) holder).title.setText(R.string.collection_add_all_collections);
                break;
            case VIEW_TYPE_ITEM_COLLECTION:
                // Collection rows start at position 2, after the create-new row and the first
                // header.
                Collection collection = state.collections.get(position - 2);
                ((CollectionViewHolder) holder).bind(collection);
                break;
            case VIEW_TYPE_ITEM_SELECTED_COLLECTION:
                // Selected rows skip the create-new row and their own header, plus the first
                // header and its rows when present; position 5 with 2 collections gives 5 - 2 - 1
                // - 2 = 0.
                int collectionsPosition = position - 2;
                if (!state.collections.isEmpty()) {
                    collectionsPosition = collectionsPosition - 1 - state.collections.size();
                }
                collection = state.selectedCollections.get(collectionsPosition);
                ((CollectionViewHolder) holder).bind(collection);
                break;
        }
    }

    /**
     * Collection holders report clicks here; they are dropped while no listener is set.
     */
    @Override
    public final void onCollectionClick(Collection collection) {
        if (listener != null) {
            listener.onCollectionClick(collection);
        }
    }

    /**
     * Inner, not static, so onClick reads the adapter's current listener; the whole row is the
     * click target.
     */
    public class CreateNewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.icon) TintedImageView icon;
        @BindView(R.id.title) TextView title;

        public CreateNewViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onCreateNewClick();
            }
        }
    }

    /**
     * Shows a fixed layout, so it binds nothing.
     */
    public final class EmptyViewHolder2 extends RecyclerView.ViewHolder {

        public EmptyViewHolder2(View itemView) {
            super(itemView);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title) TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Receives both collection clicks, through the inherited method, and create-new clicks.
     */
    public interface AddToCollectionListener extends CollectionViewHolder.CollectionClickListener {
        void onCreateNewClick();
    }
}
