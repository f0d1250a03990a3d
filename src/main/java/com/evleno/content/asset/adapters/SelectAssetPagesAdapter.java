/*
 * Lists the page groups of one asset, each row with a thumbnail, a page label and a selection
 * state. The constructor derives the thumbnail base path from the asset view path, and setPages
 * fills the rows. onBindViewHolder wires two click targets: the thumbnail wrapper toggles the
 * row's position in selectedItems and reports the new count, while the title reports the row's
 * first page. Selections are keyed by position and survive setPages, so the readers filter out
 * positions past the end. While attached to a RecyclerView, the adapter listens on the EventBus
 * for finished thumbnails and rebinds the matching rows.
 */
package com.evleno.content.asset.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evleno.R;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.asset.model.AssetPages;
import com.evleno.content.scrubber.events.PdfIconCreatedEvent;
import com.evleno.storage.PathManager;

import java.util.ArrayList;
import java.util.List;

import app.ui.EventBus;
import app.ui.ImageLoader;

/**
 * Grid of the pages of one asset for SelectPagesActivity. Each row is one AssetPages entry (a
 * single page, or a locked range that can only be picked as a whole) shown with the page thumbnail
 * PdfIconCreator renders next to the asset view file ("/x/doc.pdf" page 1 → "/x/doc-1-trim.png").
 * A tap on the thumbnail toggles the selection, a tap on the title previews the page.
 */
public class SelectAssetPagesAdapter extends RecyclerView.Adapter<SelectAssetPagesAdapter.PageViewHolder> {

    public interface SelectionCountListener {
        void onSelectionCountChanged(int selectionCount);
    }

    public interface PageClickListener {
        void onPageClicked(int page);
    }

    /** Selected rows by position; a row is selected when it maps to TRUE. */
    public final SparseArray<Boolean> selectedItems = new SparseArray<>();
    /**
     * Told the number of selected rows after every toggle; may be null.
     */
    public SelectionCountListener selectionCountListener;
    /**
     * Given the 0-based first page of a tapped title; may be null.
     */
    public PageClickListener pageClickListener;

    private final ImageLoader imageLoader;
    /**
     * The view path without its extension, or null when there is no asset or no view path.
     */
    private final String thumbBasePath;
    private final List<AssetPages> pages = new ArrayList<>();

    public SelectAssetPagesAdapter(ImageLoader imageLoader, PathManager pathManager, AssetContainer container) {
        this.imageLoader = imageLoader;
        String viewPath = container.getAsset() != null ? pathManager.getAssetViewPath(container.getAsset()) : null;
        if (viewPath != null) {
            // Cuts at the last dot, so "/x/doc.pdf" becomes "/x/doc". A path with no dot is kept
            // whole.
            int extension = viewPath.lastIndexOf('.');
            viewPath = extension >= 0 ? viewPath.substring(0, extension) : viewPath;
        }
        this.thumbBasePath = viewPath;
    }

    public final void setPages(List<AssetPages> newPages) {
        // Replaces the rows but keeps selectedItems.
        pages.clear();
        if (newPages != null) {
            pages.addAll(newPages);
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return pages.size();
    }

    public final int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < selectedItems.size(); i++) {
            // Only TRUE values count. Deselecting removes the key, and a FALSE value put in from
            // outside is not counted either.
            if (Boolean.TRUE.equals(selectedItems.valueAt(i))) {
                count++;
            }
        }
        return count;
    }

    /** Selected positions in ascending order (an ArrayList, as the activity saves it). */
    public final ArrayList<Integer> getSelectedIndices() {
        ArrayList<Integer> indices = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            // SparseArray keys come sorted ascending, so the list is in position order without
            // sorting.
            int position = selectedItems.keyAt(i);
            // Skips positions left over from a longer earlier list, so getSelectedPages never
            // indexes past the end.
            if (Boolean.TRUE.equals(selectedItems.valueAt(i)) && position < pages.size()) {
                indices.add(position);
            }
        }
        return indices;
    }

    /** The page groups of the selected positions, in the order of getSelectedIndices. */
    public final List<AssetPages> getSelectedPages() {
        List<AssetPages> selected = new ArrayList<>();
        for (int position : getSelectedIndices()) {
            selected.add(pages.get(position));
        }
        return selected;
    }

    /** The thumbnail file of a 0-based page, or null without an asset. */
    final String getThumbPath(int page) {
        // Page numbers in file names are 1-based: page 0 under base "/x/doc" gives
        // "/x/doc-1-trim.png".
        return thumbBasePath == null ? null : thumbBasePath + '-' + (page + 1) + "-trim.png";
    }

    @Override
    public final PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_select_asset_page, parent, false);
        return new PageViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(final PageViewHolder holder, int position) {
        AssetPages entry = pages.get(position);
        final int firstPage = entry.pages.first();
        int lastPage = entry.pages.last();
        String label;
        // Labels are 1-based. A group of pages 2 to 4 fills pages_start_end with "3" and "5", and
        // a single page 0 reads "1".
        if (firstPage == lastPage) {
            label = holder.itemView.getContext().getString(R.string.si_page_index)
                    .replace("{index}", String.valueOf(firstPage + 1));
        } else {
            label = holder.itemView.getContext().getString(R.string.pages_start_end)
                    .replace("{start}", String.valueOf(firstPage + 1))
                    .replace("{end}", String.valueOf(lastPage + 1));
        }
        holder.title.setText(label);
        holder.ivMultiplePages.setVisibility(entry.pages.size() > 1 ? View.VISIBLE : View.GONE);

        boolean selected = Boolean.TRUE.equals(selectedItems.get(position));
        holder.wrapperPage.setActivated(selected);
        holder.title.setActivated(selected);
        // Unselected thumbnails are dimmed to half opacity.
        holder.thumb.setAlpha(selected ? 1.0f : 0.5f);

        // Clears the recycled view's image first, so a row never shows an earlier row's thumbnail
        // while its own loads or when it has none.
        holder.thumb.setImageDrawable(null);
        String thumbPath = getThumbPath(firstPage);
        if (thumbPath != null && imageLoader != null) {
            imageLoader.display(thumbPath, holder.thumb);
        }

        holder.wrapperPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the adapter position at click time, because the position captured at bind
                // time may be stale. NO_POSITION means the row is being removed.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                if (Boolean.TRUE.equals(selectedItems.get(adapterPosition))) {
                    selectedItems.remove(adapterPosition);
                } else {
                    selectedItems.put(adapterPosition, Boolean.TRUE);
                }
                // Rebinds only this row, so its activated state and alpha follow the new
                // selection.
                notifyItemChanged(adapterPosition);
                if (selectionCountListener != null) {
                    selectionCountListener.onSelectionCountChanged(getSelectedCount());
                }
            }
        });
        holder.mLayTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageClickListener != null) {
                    // Passes the firstPage captured at bind time.
                    pageClickListener.onPageClicked(firstPage);
                }
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // This registration pairs with the unregister in onDetachedFromRecyclerView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /** A thumbnail rendered after its row was bound: the row is bound again to show it. */
    public void onEventMainThread(PdfIconCreatedEvent event) {
        // Compares each row's first-page thumbnail with the rendered file. Every row that shares
        // that first page is rebound.
        for (int position = 0; position < pages.size(); position++) {
            String path = getThumbPath(pages.get(position).pages.first());
            if (path != null && path.equals(event.getOutputPath())) {
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Its fields are filled by ButterKnife from the row layout.
     */
    public static final class PageViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public LinearLayout mLayTitle;
        public ImageView thumb;
        public ImageView ivMultiplePages;
        public FrameLayout wrapperPage;

        public PageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
