/*
 * Loads one asset report view model for a local asset id and observes only that exact URI. The
 * first row is filled with the same mapper and AssetCursor pairing that AbstractAssetReportLoader
 * uses for lists.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evleno.showcasereports.viewmodel.ShowcaseAssetReportViewModel;

public final class SingleAssetReportLoader extends ItemLoader
{

    private final Uri uri;

    /**
     * Constructor.
     *
     * @param context the context related to this activity.
     * @param localId the local DB id of the asset.
     */
    public SingleAssetReportLoader(Context context, long localId)
    {
        super(context);
        this.uri = ReportProvider.getAssetUri(localId);
        this.context.getContentResolver().registerContentObserver(this.uri, false, this.observer);
    }

    @Override
    public final Object loadValue()
    {
        return queryAssetReport();
    }

    private ShowcaseAssetReportViewModel queryAssetReport()
    {
        ShowcaseAssetReportViewModel model = null;
        Cursor cursor = null;
        try
        {
            cursor = this.context.getContentResolver().query(uri, null, null, null, null);
            AssetCursor assetCursor = new AssetCursor(cursor);
            // Only the first row is read. An empty result leaves model null, so loadValue returns
            // null rather than an empty model.
            if(cursor.moveToNext())
            {
                model = new ShowcaseAssetReportViewModel();
                ShowcaseAssetReportMapper.fillViewModel(this.context, cursor, model, assetCursor);
            }
        }
        finally
        {
            // Closed even when the query or mapping throws; such errors are not caught and still
            // reach the caller.
            CursorUtils.closeQuietly(cursor);
        }
        return model;
    }
}
