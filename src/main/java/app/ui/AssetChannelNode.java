/*
 * Models one asset of a template as a leaf item node. Its URI segment and id join the template's
 * config asset id and the asset id with a hyphen, while its file and hash-map key are the bare
 * asset id.
 */
package app.ui;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.evleno.enums.SPChannelNodeType;

public final class AssetChannelNode extends BaseChannelNode {
    private String assetId, configAssetId;


    public AssetChannelNode(final String templateAssetId, final String assetId) {
        this.configAssetId = templateAssetId;
        this.assetId = assetId;
    }

    @Override
    protected final Uri buildUri(final Uri parentUri, final JsonObject root) {
        return Uri.withAppendedPath(parentUri, this.configAssetId + "-" + this.assetId);
    }

    @Override
    public final boolean hasAsset() {
        return true;
    }

    @Override
    public final String getFile() {
        return this.assetId;
    }

    @Override
    public final String getSlug() {
        return null;
    }

    @Override
    public final String getId() {
        return this.configAssetId + "-" + this.assetId;
    }

    @Override
    public final String getName() {
        return "";
    }

    @Override
    public final SPChannelNodeType getNodeType() {
        return SPChannelNodeType.item;
    }

    /**
     * The key is the bare asset id, not the hyphenated id, and TemplateChannelNode checks this key
     * to skip repeated ids.
     */
    @Override
    public final String getHashMapId() {
        return this.assetId;
    }
}
