/*
 * Builds a container node and its child tree from JSON. After base parsing it can force the
 * collection node type. It then walks the structure array, picks a node subclass from each entry's
 * type field, parses the child with this node's URI as parent, and appends it to an ordered map.
 * Entries that are not objects, or that raise a NullPointerException while being created, are
 * logged and skipped, so one bad entry does not stop the rest.
 */
package app.ui;

import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.evleno.enums.SPChannelNodeType;
import com.evleno.utils.OrderedHashMap;

public class CollectionChannelNode extends BaseChannelNode implements ChannelContainer {
    private boolean forceCollection;

    protected OrderedHashMap<ChannelNode> children;

    public CollectionChannelNode() {}

    /**
     * The byte argument only selects this constructor; it makes the node typed as a collection
     * whatever type its JSON gives.
     */
    public CollectionChannelNode(byte unused) {
        this.forceCollection = true;
    }

    @Override
    public void parseExtras(PathResolver resolver, Uri parentUri, JsonObject root) {
        super.parseExtras(resolver, parentUri, root);
        if (this.forceCollection) {
            this.nodeType = SPChannelNodeType.collection;
        }

        // The map is recreated on every parse, so after parsing getChildren returns an empty map
        // rather than null when root is null or has no structure.
        this.children = new OrderedHashMap<ChannelNode>();

        if (root == null) {
            return;
        }

        if (root.has("structure")
                && !(root.get("structure") instanceof JsonNull)) {
            JsonArray structure = root.getAsJsonArray("structure");
            for (JsonElement elem : structure) {
                try {
                    BaseChannelNode child = null;
                    final Uri childUri = this.uri;

                    // Throwing here sends null or non-object entries to the same log-and-skip path
                    // as other failures.
                    if (elem == null || !elem.isJsonObject()) {
                        throw new NullPointerException();
                    }

                    final JsonObject childJson = (JsonObject)elem;
                    final String nodeTypeStr = JsonFields.getString(childJson, "type");
                    final SPChannelNodeType nodeType = SPChannelNodeType.create(nodeTypeStr);
                    switch (nodeType) {
                        case collection:
                            child = new CollectionChannelNode();
                            break;
                        case album:
                            child = new AlbumChannelNode();
                            break;
                        case uri:
                            child = new UriChannelNode();
                            break;
                        case item:
                            child = new FileChannelNode();
                            break;

                        // Any type without its own case gets a placeholder node, so the entry
                        // still occupies a slot in the child order.
                        default:
                            child = new UnknownChannelNode();
                            break;
                    }
                    child.parse(resolver, childUri, childJson);
                    this.children.add(child);

                } catch (NullPointerException e) {
                    Logger.error("SPUpdateClassicChannelN", "Can't create channel node.", e);
                }
            }
        }
    }

    @Override
    public final OrderedHashMap<ChannelNode> getChildren() {
        return this.children;
    }
}
