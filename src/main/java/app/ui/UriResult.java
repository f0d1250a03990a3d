package app.ui;

import com.evleno.content.asset.model.Asset;
import com.evleno.model.SPChannel;
import com.evleno.model.SPChannelNode;
import com.evleno.navigation.UriRequest;

import java.util.ArrayList;

/**
 * What an app link resolved to: the linked file's node and asset, the channel, and the folder
 * path down to the linked folder. Fields stay null when the link names no such part.
 */
public final class UriResult {
    /** The parsed link, with its display options (modal, toolbar, page). */
    public final UriRequest options;
    public SPChannelNode node;
    public Asset asset;
    public SPChannel channel;
    public ArrayList<SPChannelNode> pathNodes;

    public UriResult(UriRequest request) {
        this.options = request;
    }
}
