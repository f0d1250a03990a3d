package app.ui;

import android.content.Context;

/**
 * Loads the asset reports of a report.
 */
public final class AssetReportByReportLoader extends AbstractAssetReportLoader
{

    /**
     * Takes the local database id of the report.
     */
    public AssetReportByReportLoader(Context context, long localId)
    {
        super(context, ReportProvider.getReportUri(localId));
    }
}
