/*
 * Parses an album entry. The inherited collection parsing builds children from the structure
 * array. This class then reads the description and a poster index, and appends one photo node for
 * each object in the photos array, with this album's URI as the parent.
 */
package app.ui;

import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class AlbumChannelNode extends CollectionChannelNode {
    @SuppressWarnings("unused")
    private int posterImageIndex;


    @Override
    public final void parseExtras(PathResolver resolver, Uri parentUri, JsonObject root) {
        super.parseExtras(resolver, parentUri, root);

        this.posterImageIndex = 0;
        this.description = JsonFields.getString(root, "description");

        this.posterImageIndex = JsonFields.getInt(root, "poster-image-index", 0);
        // The JSON value is decremented into a zero-based index, and results below zero clamp to
        // 0: 3 becomes 2, while 1 or the default 0 both give 0.
        if (--this.posterImageIndex < 0) {
            this.posterImageIndex = 0;
        }

        JsonArray photos = root.getAsJsonArray("photos");
        for (JsonElement photo : photos) {
            if (photo.isJsonObject()) {
                final BaseChannelNode photoNode = new PhotoChannelNode();
                photoNode.parse(resolver, this.uri, (JsonObject)photo);
                this.children.add(photoNode);
            }
        }
    }
}
