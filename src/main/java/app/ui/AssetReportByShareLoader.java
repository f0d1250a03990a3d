package app.ui;

import android.content.Context;

/**
 * Loads the asset reports of a share.
 */
public final class AssetReportByShareLoader extends AbstractAssetReportLoader
{

    /**
     * The base class watches this share uri and all its descendants.
     */
    public AssetReportByShareLoader(Context context, long shareId)
    {
        super(context, ReportProvider.getShareReportUri(shareId));
    }
}
