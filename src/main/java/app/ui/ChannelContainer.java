/*
 * A channel node that also returns a map of its child nodes.
 */
package app.ui;

import com.evleno.utils.OrderedHashMap;

public interface ChannelContainer extends ChannelNode {
    OrderedHashMap<ChannelNode> getChildren();
}
