/*
 * Feeds a RecyclerView grid of collections with three row kinds: collection cards, or, once
 * loading has finished with no items, a single FTUE card or a single empty-state row. The nested
 * click handlers either report a collection to itemClickListener or, in selection mode, toggle it
 * in selectedCollections, whose membership sets each card's activated state when it is bound.
 * Selection mode is left through setSelectionMode(false), which clears the selection and redraws
 * every row, and selectionListener hears about both mode changes and selection changes.
 */
package com.evleno.content.home.adapters;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;
import com.evleno.content.collections.model.Collection;

import app.ui.BaseListAdapter;
import app.ui.CollectionClickListener;
import app.ui.CollectionLongClickListener;
import app.ui.CollectionPreviewView;
import app.ui.DateFormats;
import app.ui.DrawableLoader;
import app.ui.SparseItemMap;
import app.ui.TextHelper;
import app.ui.ThemeTinter;
import app.ui.WidthAwareLayout;

public final class ContentCollectionsAdapter extends BaseListAdapter {
    public ContentCollectionsAdapter.CollectionSelectionListener itemClickListener;
    public ContentCollectionsAdapter.FtueListener ftueListener;
    /**
     * Selected collections keyed by collection id; bindItem marks a card activated when its id has
     * an entry here.
     */
    public SparseItemMap<Collection> selectedCollections = new SparseItemMap<>();
    boolean selectionMode = false;
    /**
     * Set when selection mode began with a long press; only then does deselecting the last
     * collection by click leave selection mode.
     */
    boolean longPressSelected = false;
    public boolean ftueVisible = true;
    /**
     * When false, each newly created card is told to use its default width.
     */
    public boolean fixedWidthCards = true;
    public ContentCollectionsAdapter.SelectionListener selectionListener;

    @Override
    public final void bindItem(RecyclerView.ViewHolder viewHolder, Object item, int position) {
        Collection collection = (Collection)item;
        ContentCollectionsAdapter.ItemViewHolder holder;
        if (viewHolder instanceof ContentCollectionsAdapter.ItemViewHolder) {
            holder = (ContentCollectionsAdapter.ItemViewHolder)viewHolder;
            // Kept on the holder so the selection lookup below can key into selectedCollections.
            holder.collectionId = collection.id;
            holder.name.setText(collection.displayName);
            holder.collectionPreview.setCollection(collection, false);
            // The time shown comes from the larger of version and localId; for example version 500
            // and localId 300 gives 500.
            long maxDate = Math.max(collection.version, collection.localId);
            android.content.Context context = holder.itemView.getContext();
            String pluralStringResId = TextHelper.getPluralString(context, collection.sharedFlag, R.string.items_one, R.string.items_plural);
            // Puts the relative time in front of the plural text, giving a subtitle of the form
            // time - count text.
            pluralStringResId = DateFormats.formatRelativeTime(context.getResources(), maxDate) + " - " + pluralStringResId;
            holder.subtitle.setText(pluralStringResId);
            // Set from selectedCollections on every bind, so a recycled card does not keep an
            // earlier card's activated state.
            holder.cardView.setActivated(this.selectedCollections.get(holder.collectionId) != null);
        }
    }

    public final void setFtueVisible(boolean ftueVisible) {
        this.ftueVisible = ftueVisible;
        // Only the placeholder row needs redrawing, and it exists only when the list is loaded and
        // empty; before loading the count is 0, so nothing is notified.
        if (this.items.isEmpty() && this.loaded) {
            this.notifyItemRangeChanged(0, 1);
        }

    }

    @Override
    public final int getItemCount() {
        // With no items there is one placeholder row once loaded and none before; for example,
        // loaded with 0 items gives 1, and not yet loaded gives 0.
        return !this.items.isEmpty() ? super.getItemCount() : this.loaded ? 1 : 0;
    }

    // 1: collection item, 2: FTUE card, 0: empty state
    @Override
    public final int getItemViewType(int position) {
        // The type does not depend on position: with items every row is a card, and with none the
        // single placeholder is the FTUE card while ftueVisible is set, otherwise the empty state.
        return !this.items.isEmpty() ? 1 : this.ftueVisible ? 2 : 0;
    }

    public final void setSelectionMode(boolean selectionMode) {
        // Calls with the current value do nothing, so listeners are told only about real
        // transitions.
        if (this.selectionMode != selectionMode) {
            this.selectionMode = selectionMode;
            if (!this.selectionMode) {
                // Leaving selection mode drops all selections and the long-press flag, then
                // redraws every row so bindItem removes the activated state.
                this.selectedCollections.clear();
                this.longPressSelected = false;
                int itemCount = this.getItemCount();
                this.notifyItemRangeChanged(0, itemCount);
            }

            // Notified both when entering and when leaving selection mode.
            if (this.selectionListener != null) {
                this.selectionListener.onSelectionModeChanged(selectionMode);
            }
        }

    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        ContentCollectionsAdapter.ItemViewHolder holder;
        View view;
        switch(viewType) {
            case 0:
                view = inflater.inflate(R.layout.listitem_add_to_collection_empty, parent, false);
                return new ContentCollectionsAdapter.EmptyViewHolder(view);
            case 1:
                view = inflater.inflate(R.layout.griditem_collection, parent, false);
                holder = new ContentCollectionsAdapter.ItemViewHolder(view);
                // The width choice is applied once per holder at creation, so changing
                // fixedWidthCards later affects only holders created afterwards.
                if (!this.fixedWidthCards) {
                    holder.cardView.setUseDefaultWidth(true);
                }

                holder.cardView.setOnClickListener(new CollectionClickListener(this, holder));
                // Cards get no long-click listener if no selectionListener is set when they are
                // created.
                if (this.selectionListener != null) {
                    holder.cardView.setOnLongClickListener(new CollectionLongClickListener(this, holder));
                }

                return holder;
            case 2:
                RecyclerView.ViewHolder ftueHolder = new ContentCollectionsAdapter.FTUEViewHolder(inflater.inflate(R.layout.griditem_collection_ftue, parent, false));
                // The whole FTUE card is clickable and hands off to FtueClickListener.
                ftueHolder.itemView.setOnClickListener(new FtueClickListener(this));
                return ftueHolder;
            default:
                // Unknown view types return null; getItemViewType only produces 0, 1 or 2.
                return null;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only collection cards go through the base binding; FTUE and empty rows keep their
        // inflated content.
        if (viewHolder instanceof ItemViewHolder) {
            super.onBindViewHolder(viewHolder, position);
        }

    }

    public interface FtueListener {
        void onFtueStarted();
    }

    public interface SelectionListener {
        void onSelectionModeChanged(boolean selectionMode);

        void onSelectionChanged();
    }

    public interface CollectionSelectionListener {
        void onCollectionClicked(Collection collection);
    }

    public final class CollectionLongClickHandler implements View.OnLongClickListener {
        private final Collection collection;
        private ContentCollectionsAdapter adapter;

        public CollectionLongClickHandler(Collection collection) {
        adapter = ContentCollectionsAdapter.this;
            this.collection = collection;
        }

        @Override
        public final boolean onLongClick(View v) {
            // If selection is already active, returns false so the long press is not consumed and
            // selection mode is not entered a second time.
            if (this.adapter.selectionMode) {
                return false;
            } else {
                // Turns the mode on first, which notifies onSelectionModeChanged, then makes the
                // pressed collection the first selection and activates its view directly without a
                // rebind.
                this.adapter.setSelectionMode(true);
                this.adapter.longPressSelected = true;
                this.adapter.selectedCollections.put(this.collection.id, this.collection);
                v.setActivated(true);
                if (this.adapter.selectionListener != null) {
                    this.adapter.selectionListener.onSelectionChanged();
                }

                return true;
            }
        }
    }

    public final class CollectionClickHandler implements View.OnClickListener {
        private final Collection collection;
        private ContentCollectionsAdapter adapter;

        public CollectionClickHandler(Collection collection) {
        adapter = ContentCollectionsAdapter.this;
            this.collection = collection;
        }

        @Override
        public final void onClick(View v) {
            // In selection mode a click toggles membership; outside it, the click is forwarded to
            // itemClickListener if one is set.
            if (this.adapter.selectionMode) {
                if (this.adapter.selectedCollections.get(this.collection.id) == null) {
                    this.adapter.selectedCollections.put(this.collection.id, this.collection);
                    v.setActivated(true);
                    this.adapter.setSelectionMode(true);
                } else {
                    this.adapter.selectedCollections.remove(this.collection.id);
                    v.setActivated(false);
                    SparseItemMap selectedCollections = this.adapter.selectedCollections;
                    // gc() runs when the garbage flag is set, before size is read for the
                    // emptiness check.
                    if (selectedCollections.garbage) {
                        selectedCollections.gc();
                    }

                    if (selectedCollections.size == 0) {
                        // An empty selection ends selection mode only if a long press started it;
                        // otherwise the mode stays on with nothing selected.
                        if (this.adapter.longPressSelected) {
                            this.adapter.setSelectionMode(false);
                        }
                    }
                }

                // Reported after every toggle, including one that has just left selection mode.
                if (this.adapter.selectionListener != null) {
                    this.adapter.selectionListener.onSelectionChanged();
                }
            } else if (this.adapter.itemClickListener != null) {
                this.adapter.itemClickListener.onCollectionClicked(this.collection);
            }

        }
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.card_view)
        WidthAwareLayout cardView;
    @BindView(R.id.name)
        TextView name;
    @BindView(R.id.subtitle)
        TextView subtitle;
    @BindView(R.id.icon)
        CollectionPreviewView collectionPreview;
        long collectionId;

        public ItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Each card's foreground is a selector drawable tinted multiply with the current theme
            // color; tinting happens once at holder creation, so a later theme color change
            // affects only new holders.
            Drawable image = DrawableLoader.getDrawable(view.getResources(), R.drawable.evleno_list_selector_activated_holo_light, view.getContext().getTheme());
            ThemeTinter.tintDrawableWithMode(image, ThemeTinter.getCurrentColor(), PorterDuff.Mode.MULTIPLY);
            this.cardView.setForeground(image);
        }
    }

    static final class FTUEViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.try_out)
        TextView tryOut;

        FTUEViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The try-out text takes the current theme color when the holder is created.
            this.tryOut.setTextColor(ThemeTinter.getCurrentColor());
        }
    }

    static final class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View view) {
            super(view);
        }
    }
}
