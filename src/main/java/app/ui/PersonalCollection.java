/*
 * A collection node that holds its child nodes in order. Reading JSON turns each entry of the
 * "items" array into a typed child node chosen by its "type" field. Writing emits the children
 * back into "items" in the same order. getChildren exposes the same live map that both directions
 * use.
 */
package app.ui;

import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.personalcontent.model.structure.MyChannel;
import com.evleno.storage.PathManager;
import com.evleno.utils.OrderedHashMap;

public class PersonalCollection extends BaseNode implements ChannelContainer {

    /**
     * getChildren returns this live map, so changes a caller makes to it are what writeExtraToJson
     * later writes.
     */
    private OrderedHashMap<ChannelNode> items = new OrderedHashMap<>();

    public PersonalCollection(Uri nodeUri) {
        super(nodeUri);
    }

    @Override
    public final boolean hasAsset() {
        return false;
    }

    @Override
    protected final String resolveIconPath(PathManager pathManager) {
        // Every collection resolves to the same icon path under "collection-icons" with a png
        // extension, whatever its own id.
        return pathManager.getPersonalFilePath("collection-icons", FileInfo.getFileExtension("icon.png"));
    }

    @Override
    protected final void readExtraFromJson(JsonObject json, MyChannel channel) {
        // The parent's fields are read before the children.
        super.readExtraFromJson(json, channel);
        for (JsonElement element : json.getAsJsonArray("items")) {
            try {
                BaseNode node;
                JsonObject itemJson = element.getAsJsonObject();
                String itemType = JsonFields.getString(itemJson, "type");
                Uri parent = getUri();
                // "collection" recurses into a nested PersonalCollection. Any unrecognised type
                // becomes a PlainNode, so such items are kept rather than dropped.
                switch (itemType) {
                    case "collection":
                        node = new PersonalCollection(parent);
                        break;
                    case "fileUploadItem":
                        node = new FileNode(parent);
                        break;
                    case "fileCollectionItem":
                        node = new AssetNode(parent);
                        break;
                    default:
                        node = new PlainNode(parent);
                        break;
                }
                node.readFromJson(itemJson, channel);
                items.add(node);
            } catch (Exception e) {
                // A malformed item is logged and skipped, and the remaining items are still read.
                Logger.warning("PersonalCollection", e.getMessage(), e);
            }
        }
    }

    @Override
    protected final void writeExtraToJson(JsonObject json, JsonObject old, MyChannel channel) {
        super.writeExtraToJson(json, old, channel);
        JsonArray array = new JsonArray();
        for (ChannelNode node : items) {
            // Only BaseNode children are serialised; any other ChannelNode is left out of "items".
            if (node instanceof BaseNode) array.add(((BaseNode) node).toJson(channel));
        }
        json.add("items", array);
    }

    @Override
    public final OrderedHashMap<ChannelNode> getChildren() {
        return items;
    }
}
