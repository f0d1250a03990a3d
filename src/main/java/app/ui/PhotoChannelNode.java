/*
 * A file node for album photos whose label is hidden after normal file parsing.
 */
package app.ui;

import android.net.Uri;

import com.google.gson.JsonObject;

public final class PhotoChannelNode extends FileChannelNode {
    @Override
    public final void parseExtras(PathResolver resolver, Uri parentUri, JsonObject root) {
        super.parseExtras(resolver, parentUri, root);
        super.labelHidden = true;
    }
}
