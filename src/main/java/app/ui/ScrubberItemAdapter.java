package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

import com.evleno.content.asset.model.Asset;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.collections.model.CollectionItem;
import com.evleno.model.SPChannelNode;
import com.evleno.storage.PathManager;

/**
 * Scrubber list of assets. Content views are refilled only when a holder moves to a new position or item.
 * Selection and highlight styling are refreshed on every bind.
 */
public final class ScrubberItemAdapter extends BaseListAdapter
{
    public int selectedPosition;
    public OnItemSelectedListener listener;
    public int highlightPosition;
    public boolean highlighted;
    private final Map<RecyclerView.ViewHolder, Object> boundItems = new WeakHashMap<>();

    @Override
    public RecyclerView.ViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent, final int viewType)
    {
        final View view = inflater.inflate(com.evleno.R.layout.listitem_scrubber_item, parent, false);
        return new ScrubberItemHolder(view);
    }

    @Override
    public void bindItem(final RecyclerView.ViewHolder holder, final Object item, final int position)
    {
        final ScrubberItemHolder viewHolder = (ScrubberItemHolder) holder;
        final AssetContainer itemDetails = (AssetContainer) item;

        // A holder already bound to this item at this position keeps its name and preview, so a
        // restyling rebind skips reloading the thumbnail.
        if (viewHolder.position != position || boundItems.get(viewHolder) != item) {
            // new item
            final PathManager pm = SessionManager.getInstance().getPathManager();

            TrimmedPreview preview;
            if (itemDetails instanceof CollectionItem) {
                final CollectionItem ci = (CollectionItem) itemDetails;
                preview = TrimmedPreview.create(pm, ci.getAsset(), ci.getPage(), ci.getUniqueAssetId(), ci.getAssetPreviewUrl());
            } else {
                final SPChannelNode node = (SPChannelNode) itemDetails;
                final Asset nodeAsset = node.getAsset();
                final String uniqueAssetId = node.getUniqueAssetId();
                final String assetPath = pm.getAssetViewPath(nodeAsset);
                // the preview image sits next to the asset file, named without its extension
                final int extensionIndex = assetPath.lastIndexOf(".");
                final String previewPath = (extensionIndex >= 0 ? assetPath.substring(0, extensionIndex) : assetPath) + "-preview.jpg";
                preview = new TrimmedPreview(uniqueAssetId, nodeAsset, previewPath);
            }

            final Asset asset = itemDetails.getAsset();
            // An item without an asset shows no name and loads no thumbnail.
            viewHolder.nameView.setText(asset != null ? asset.getDisplayName() : null);
            if (asset != null) {
                viewHolder.thumbView.loadPreview(preview, true, false, false, false);
            }

            // update tags
            viewHolder.position = position;
            viewHolder.listener = listener;
            viewHolder.itemView.setTag(position);
            boundItems.put(viewHolder, item);
        }

        // update presentation
        final boolean selected = selectedPosition == position;
        viewHolder.nameView.setActivated(selected);
        viewHolder.thumbView.setAlpha(selected ? 1F : 0.5F);

        final boolean showArrow = highlightPosition == position && highlighted;
        // The arrow drawable is built once per holder and then reused. Later binds only toggle its
        // visibility.
        if (showArrow && viewHolder.arrowView.getDrawable() == null) {
            final int color =
                    DrawableLoader.getColor(viewHolder.arrowView.getContext(), com.evleno.R.color.scrubber_background);
            viewHolder.arrowView.setImageDrawable(new android.graphics.drawable.ColorDrawable(color));
        }

        // INVISIBLE rather than GONE keeps the arrow's space, so rows do not shift when the
        // highlight moves.
        viewHolder.arrowView.setVisibility(showArrow ? View.VISIBLE : View.INVISIBLE);
    }

    public interface OnItemSelectedListener
    {
        void onItemSelected(int position);
    }

    public ScrubberItemAdapter()
    {
        super();
        // Item ids equal positions, so an id changes whenever items are inserted or removed before
        // it.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(final int position)
    {
        return position;
    }
}
