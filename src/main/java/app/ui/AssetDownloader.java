/*
 * Prints an asset's image through the system print helper. The asset id becomes a path segment
 * under the provider's external URI. The helper loads the bitmap from that URI, and the callback
 * gets 1 once the job is handed off, or 2 if the file can't be found.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.support.v4.print.PrintHelper;
import android.util.Base64;

public final class AssetDownloader extends PrintOpener {

    public AssetDownloader(Context context, PrintRequest params) {
        super(context, params);
    }

    @Override
    public final void open(final AssetOpener.OpenCallback callback) {
        final String expectedId = this.request.asset.getId();
        // URL_SAFE with NO_WRAP keeps the encoded id free of '/', '+' and line breaks, so it stays
        // one path segment.
        final String escapedId = Base64.encodeToString(expectedId.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        final Uri uri = Uri.withAppendedPath(AssetProvider.externalUri, escapedId);

        final PrintHelper manager = new PrintHelper(this.context);
        manager.setScaleMode(1);

        final String mimeType = this.getJobName();
        try {
            manager.printBitmap(mimeType, uri, null);
        } catch (java.io.FileNotFoundException e) {
            callback.onResult(2);
            return;
        }
        callback.onResult(1);
    }

}
