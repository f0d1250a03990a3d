package app.ui;

import com.google.gson.Gson;
import com.evleno.enums.SPChannelNodeType;
import com.evleno.model.icons.SPIconBlueprint;
import com.evleno.model.icons.SPUpdateIconInfo;
import com.evleno.personalcontent.model.structure.MyChannel;
import com.evleno.sync.model.BasicIconInfo;
import com.evleno.updater.model.SPUpdateAssets;
import com.evleno.updater.model.SPUpdateChannel;
import com.evleno.utils.OrderedHashMap;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Contains a snapshot of the objects read when parsing the update feed.
 */
public final class UpdateSnapshot {
    public String rootName = "";

    public String rootDescription = "";

    public SPUpdateIconInfo iconInfo = new SPUpdateIconInfo();

    public MyChannel channel;

    public long timestamp;

    public final ArrayList<ThumbnailIcons> items = new ArrayList<>();

    /**
     * A hash map with all channels in the snapshot.
     */
    public final OrderedHashMap<SPUpdateChannel> channels = new OrderedHashMap<>();

    public final SPUpdateAssets assets = new SPUpdateAssets();

    public final HashSet<String> assetIds = new HashSet<>();

    /**
     * Tags of the assets feed, and the hashes of the profile and assets feeds.
     */
    public final ArrayList<AssetTag> tags = new ArrayList<>();

    public String hash = "";

    public String assetsHash = "";

    private int version = 1;

    /**
     * Builds the icon JSON: icon size, default folder icon, and folder icons keyed by channel id.
     */
    public final String toIconJson() {
        BasicIconInfo basicIconInfo = new BasicIconInfo();
        basicIconInfo.setIconWidth(this.iconInfo.getIconWidth());
        basicIconInfo.setIconHeight(this.iconInfo.getIconHeight());
        // Null when the snapshot has no collection icon.
        basicIconInfo.setDefaultFolderIcon(findCollectionIcon(this.iconInfo));
        for (SPUpdateChannel next : this.channels.values()) {
            // Channels without icon info get no folder icon entry.
            if (next.iconInfo != null) {
                String folderIcon = findCollectionIcon(next.iconInfo);
                basicIconInfo.getFolderIcons().put(next.getId(), folderIcon);
            }
        }
        MyChannel myChannel = this.channel;
        // The personal channel, when set, uses its theme's default icon.
        if (myChannel != null) {
            basicIconInfo.getFolderIcons().put(myChannel.getChannelId(), this.channel.theme.defaultFolderIconId);
        }
        return new Gson().toJson(basicIconInfo);
    }

    /**
     * Returns the icon name of the first layer of the collection blueprint in the given icon info.
     *
     * @param info the icon info to look in
     * @return the icon name if the first layer's type is 1, otherwise null
     */
    private static String findCollectionIcon(SPUpdateIconInfo info) {
        String collectionType = SPChannelNodeType.collection.name();
        SPIconBlueprint blueprint;
        // The blueprint is looked up only when collection is among the object types.
        if (info.objectTypes.contains(collectionType)) {
            blueprint = info.blueprints.get(collectionType);
        } else {
            blueprint = null;
        }
        // Only the first layer is considered.
        if (blueprint != null && blueprint.layers.get(0).type == 1) {
            return blueprint.layers.get(0).file;
        }
        return null;
    }
}
