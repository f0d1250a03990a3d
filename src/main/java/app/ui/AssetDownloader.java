package app.ui;

import android.content.Context;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.util.Base64;

/**
 * Prints the asset's image, read through the external asset provider URI, and reports 1 after
 * handing it off.
 */
public final class AssetDownloader extends AppBarLayout.Behavior.u2ca {

    public AssetDownloader(Context context, com.rd.pageindicatorview.R params) {
        super(context, params);
    }

    @Override
    public final void open(final AssetOpener.OpenCallback callback) {
        final String expectedId = this.ˏ.ˋ.getId();
        // URL-safe Base64 without line breaks keeps the id a single URI path segment.
        final String escapedId = Base64.encodeToString(expectedId.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        final Uri uri = Uri.withAppendedPath(AssetProvider.externalUri, escapedId);

        final BitmapPrinter manager = new BitmapPrinter(this.ˎ);
        manager.impl.setScaleMode(1);

        final String mimeType = this.ˎ();
        manager.impl.printBitmap(mimeType, uri, null);
        callback.onResult(1);
    }

}
