/*
 * A node with no icon, since resolveIconPath returns null. PersonalCollection uses it for item
 * types it does not recognise.
 */
package app.ui;

import android.net.Uri;

import com.evleno.storage.PathManager;

public final class PlainNode extends BaseNode {

    public PlainNode(Uri nodeUri) {
        super(nodeUri);
    }

    @Override
    protected final String resolveIconPath(PathManager pathManager) {
        return null;
    }
}
