/*
 * A template's configuration asset as a template-typed node. Its URI segment, id, file and
 * hash-map key are all the config asset id. TemplateChannelNode uses this node's URI as the parent
 * of each asset node.
 */
package app.ui;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.evleno.enums.SPChannelNodeType;

public final class TemplateAssetNode extends BaseChannelNode {
    private String configAssetId;


    public TemplateAssetNode(final String templateAssetId) {
        this.configAssetId = templateAssetId;
    }

    @Override
    protected final Uri buildUri(final Uri parentUri, final JsonObject root) {
        return Uri.withAppendedPath(parentUri, this.configAssetId);
    }

    @Override
    public final boolean hasAsset() {
        return true;
    }

    @Override
    public final String getFile() {
        return this.configAssetId;
    }

    @Override
    public final String getSlug() {
        // Returns an empty slug, whereas AssetChannelNode returns null.
        return "";
    }

    @Override
    public final String getId() {
        return this.configAssetId;
    }

    @Override
    public final SPChannelNodeType getNodeType() {
        return SPChannelNodeType.template;
    }

    @Override
    public final String getHashMapId() {
        return this.configAssetId;
    }
}
