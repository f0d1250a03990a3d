/*
 * Picks one concrete opener for a print request when constructed and forwards every open call to
 * it. Below KitKat, or for an asset that is neither type 1 nor a qualifying PDF, the nested
 * fallback is used, and it reports 4 at once without doing anything.
 */
package app.ui;

import android.content.Context;
import android.os.Build;

import com.evleno.content.asset.model.Asset;

public final class AssetViewerSelector implements AssetOpener {

    private final AssetOpener opener;

    public AssetViewerSelector(Context context, PrintRequest params) {
        // KitKat is the first platform level with the system printing framework, which both real
        // openers rely on.
        final boolean canUsePrinter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        if (canUsePrinter) {
            switch (chooseOpenerKind(params.asset)) {
                case 1:
                    this.opener = new AssetDownloader(context, params);
                    break;
                case 2:
                    this.opener = new PdfDocumentPrinter(context, params);
                    break;
                default:
                    this.opener = new FallbackOpener(context, params);
                    break;
            }
        } else {
            this.opener = new FallbackOpener(context, params);
        }
    }

    /**
     * Type 1 gives kind 1 (bitmap printing). Type 3 gives kind 2 only with extension "pdf" or a
     * preference for the alternative PDF view. Anything else gives 3. For example, a type 3 asset
     * with extension "docx" and no preference yields 3 and so the fallback.
     */
    public static final int chooseOpenerKind(Asset asset) {
        final int assetType = asset.getType();

        if (assetType == 1) {
            return 1;
        } else if (assetType == 3 &&
            ("pdf".equals(asset.getExtension()) || asset.prefersAlternativePdfView())) {
            return 2;
        } else {
            return 3;
        }
    }

    @Override
    public final void open(OpenCallback callback) {
        this.opener.open(callback);
    }

    static final class FallbackOpener extends PrintOpener {

        private FallbackOpener(Context context, PrintRequest params) {
            super(context, params);
        }

        @Override
        public final void open(final AssetOpener.OpenCallback callback) {
            // None supported or applicable, can't handle
            callback.onResult(4);
        }

    }

}
