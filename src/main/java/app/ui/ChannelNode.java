package app.ui;

import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.JsonObject;

/**
 * A node in a channel.
 */
public interface ChannelNode extends HashMapIdProvider {
    /**
     * Returns the name of this node.
     *
     * @return The name.
     */
    String getName();

    /**
     * Writes the node as a database row; index becomes its sort order.
     */
    ContentValues toContentValues(int index);

    /**
     * Fills the node from JSON; parent is the URI of the containing node.
     */
    void parse(PathResolver resolver, Uri parent, JsonObject json);

    Uri getUri();
}
