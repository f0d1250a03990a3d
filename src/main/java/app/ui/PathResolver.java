/*
 * Declares URI name and path lookup, plus adding files by URI.
 */
package app.ui;

import android.net.Uri;

public interface PathResolver {

    String resolveName(String uri);

    String getPathFromUri(Uri uri);

    void addFile(String uri);

}
