/*
 * Refines the asset container row for channel nodes. A node is unavailable if its type is the uri
 * type or if it has a non-empty upload id, and the matching reason text is supplied when the base
 * gives none.
 */
package app.ui;

import android.content.res.Resources;
import android.view.View;

import com.evleno.R;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.picker.viewholders.AssetContainerViewHolder;
import com.evleno.enums.SPChannelNodeType;
import com.evleno.model.SPChannelNode;

public final class SPChannelNodeViewHolder extends AssetContainerViewHolder {

    public SPChannelNodeViewHolder(View itemView, AssetContainerListener listener) {
        super(itemView, listener);
    }


    @Override
    public boolean isAvailable(AssetContainer asset) {
        boolean available = super.isAvailable(asset);
        // Only narrows the base result; the uri-type check comes first, then the upload id check.
        if (available && asset instanceof SPChannelNode) {
            SPChannelNode node = (SPChannelNode) asset;
            if (TextHelper.contentEquals(SPChannelNodeType.uri.name(), node.getType())) {
                available = false;
            }
            else if (!TextHelper.isEmpty(node.getUploadId())) {
                available = false;
            }
        }
        return available;
    }

    @Override
    public String getUnavailableReason(Resources res, AssetContainer asset) {
        String reason = super.getUnavailableReason(res, asset);
        // The same checks in the same order as isAvailable, so a node that is both a uri type and
        // uploading reports the link message.
        if (TextHelper.isEmpty(reason) && asset instanceof SPChannelNode) {
            SPChannelNode node = (SPChannelNode) asset;
            if (TextHelper.contentEquals(SPChannelNodeType.uri.name(), node.getType())) {
                reason = res.getString(R.string.contentpicker_error_unshareable_links);
            }
            else if (!TextHelper.isEmpty(node.getUploadId())) {
                reason = res.getString(R.string.personalcontent_upload_uploading);
            }
        }
        return reason;
    }

}
