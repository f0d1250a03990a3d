/*
 * Refines the asset container row for collection item groups. A group counts as available only if
 * the base allows it and it is complete. When the base gives no reason, a locked page range of the
 * group's head supplies one. Previewing a group previews its head item rather than the container.
 */
package app.ui;

import android.content.res.Resources;
import android.view.View;

import com.evleno.R;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.collections.model.CollectionItem;
import com.evleno.content.collections.model.CollectionItemGroup;
import com.evleno.content.picker.viewholders.AssetContainerViewHolder;

public final class CollectionItemViewHolder extends AssetContainerViewHolder {

    public CollectionItemViewHolder(View itemView, AssetContainerListener listener) {
        super(itemView, listener);
    }

    @Override
    public boolean isAvailable(AssetContainer asset) {
        boolean available = super.isAvailable(asset);
        // Base availability is checked first; completeness can only narrow it, never make an
        // unavailable group available.
        if (available && asset instanceof CollectionItemGroup) {
            return ((CollectionItemGroup) asset).isComplete();
        }
        return available;
    }

    @Override
    public String getUnavailableReason(Resources res, AssetContainer asset) {
        String reason = super.getUnavailableReason(res, asset);
        // Only fills a reason the base left empty. For a non-document head, the locked range is
        // looked up at the head's page plus one. A complete group shows a page range and an
        // incomplete one shows the locked-pages message; for a range of 3 to 5, "{start}" becomes
        // 3 and "{end}" becomes 5.
        if (TextHelper.isEmpty(reason) && asset instanceof CollectionItemGroup) {
            CollectionItemGroup itemGroup = (CollectionItemGroup) asset;
            CollectionItem head = itemGroup.head;
            if (!head.isDocument()) {
                LockedPageRange range = head.getAsset().getLockedPagesRange(head.getPage() + 1);
                if (range != null) {
                    if (itemGroup.isComplete()) {
                        return res.getString(R.string.pages_start_end)
                                .replace("{start}", String.valueOf(range.startPage))
                                .replace("{end}", String.valueOf(range.endPage));

                    }
                    else {
                        return res.getString(R.string.asset_not_sharable_invalid_lockedpages_message)
                                .replace("{start}", String.valueOf(range.startPage))
                                .replace("{end}", String.valueOf(range.endPage));

                    }
                }
            }
        }
        return reason;
    }

    @Override
    public void onPreviewAssetContainer() {
        // Without a listener, or for any container that is not a group, the base preview runs.
        if (listener != null && assetContainer instanceof CollectionItemGroup) {
            CollectionItemGroup itemGroup = (CollectionItemGroup) assetContainer;
            listener.onPreview(itemGroup.head);
        }
        else {
            super.onPreviewAssetContainer();
        }
    }
}
