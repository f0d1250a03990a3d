/*
 * Expands a template entry into children. A config asset node comes first, followed by one asset
 * node for each distinct id in assetIds. Each child is parsed from the same JSON root and nested
 * under the config node's URI. Without an assetIds array, the child map stays empty.
 */
package app.ui;

import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.utils.OrderedHashMap;

public final class TemplateChannelNode extends BaseChannelNode implements ChannelContainer {
    private OrderedHashMap<ChannelNode> children;


    public TemplateChannelNode() {
        this.children = new OrderedHashMap<ChannelNode>();
    }

    @Override
    protected final void parseExtras(final PathResolver resolver, final Uri parentUri,
            final JsonObject root) {
        super.parseExtras(resolver, parentUri, root);

        if (root.has("assetIds")
                && root.get("assetIds").isJsonArray()) {
            final JsonArray assetIds = root.getAsJsonArray("assetIds");

            final String configAssetId =
                    root.get("templateConfigAssetId").getAsString();
            final TemplateAssetNode templateAssetNode = new TemplateAssetNode(configAssetId);
            // The config node is parsed before any asset node, so its URI exists when the asset
            // nodes use it as their parent.
            templateAssetNode.parse(resolver, this.uri, root);

            this.children.add(templateAssetNode);

            // Children follow the array order, and for a repeated id the first occurrence keeps
            // its place.
            for (final JsonElement assetId : assetIds) {
                BaseChannelNode node = new AssetChannelNode(configAssetId, assetId
                        .getAsString());

                // assetIds may contain the same asset multiple times.
                if (!this.children.containsKey(node.getHashMapId())) {
                    node.parse(resolver, templateAssetNode.getUri(), root);
                    this.children.add(node);
                }
            }
        }
    }

    @Override
    public final OrderedHashMap<ChannelNode> getChildren() {
        return this.children;
    }
}
