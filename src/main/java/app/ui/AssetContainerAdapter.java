/*
 * Base list adapter for asset containers that also serves as the container listener for its view
 * holders. It forwards preview, page-selection and click events to an optional outer listener, and
 * redraws rows for a container. Rows are matched by unique content-picker id, so any instance
 * carrying the same id can be used to refresh a row.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;

import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.picker.viewholders.AssetContainerViewHolder;

public abstract class AssetContainerAdapter<T extends AssetContainer, VH extends RecyclerView.ViewHolder> extends BaseListAdapter<T, VH> implements AssetContainerViewHolder.AssetContainerListener {

    ContentPickerListener picker;
    private AssetContainerViewHolder.AssetContainerListener listener;

    public AssetContainerAdapter(ContentPickerListener picker, AssetContainerViewHolder.AssetContainerListener listener) {
        this.picker = picker;
        this.listener = listener;
    }

    @Override
    public final void onPreview(AssetContainer assetContainer) {
        if (listener != null) {
            listener.onPreview(assetContainer);
        }
    }

    @Override
    public final void onSelectPages(AssetContainer assetContainer) {
        // Null containers are dropped only for page selection; onPreview and onItemClick pass a
        // null container on as it is.
        if (listener != null && assetContainer != null) {
            listener.onSelectPages(assetContainer);
        }
    }

    @Override
    public final void onItemClick(AssetContainer assetContainer) {
        if (listener != null) {
            listener.onItemClick(assetContainer);
            // Runs after the listener so the row rebinds with whatever state the click changed;
            // with no listener there is no redraw either.
            notifyContainerChanged(assetContainer);
        }
    }

    public final void refreshContainer(AssetContainer assetContainer) {
        notifyContainerChanged(assetContainer);
    }

    /**
     * Rows are compared by id, not by identity, and every match is redrawn: for items with ids a,
     * b, a and a change to a, rows 0 and 2 each get notifyItemRangeChanged. The argument and its
     * id must be non-null, since equals is called on that id.
     */
    protected void notifyContainerChanged(AssetContainer assetContainer) {
        String uniqueContentPickerId = assetContainer.getUniqueContentPickerId();
        int i = 0;
        for (AssetContainer assetContainer2 : items) {
            if (uniqueContentPickerId.equals(assetContainer2.getUniqueContentPickerId())) {
                notifyItemRangeChanged(i, 1);
            }
            i++;
        }
    }
}
