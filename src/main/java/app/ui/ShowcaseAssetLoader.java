/*
 * Queries the assets URI of one report and maps every row into a ShowcaseAsset through
 * ShowcaseAssetMapper, keeping the order the provider returns.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evleno.showcasereports.model.ShowcaseAsset;

import java.util.List;

/**
 * Loads the showcase assets of a report.
 */
public final class ShowcaseAssetLoader extends ListLoader<ShowcaseAsset>
{

    private final Uri uri;

    public ShowcaseAssetLoader(Context context, long reportId)
    {
        super(context);
        this.uri = ReportProvider.getAssetsUri(reportId);
        // Because descendants are observed too, a change notified on any URI under the assets URI
        // also reloads the list.
        this.context.getContentResolver().registerContentObserver(this.uri, true, observer);
    }

    @Override
    public final void loadItems(Context context, List<ShowcaseAsset> items)
    {
        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            while(cursor.moveToNext())
            {
                ShowcaseAsset asset = new ShowcaseAsset();
                ShowcaseAssetMapper.CursorReader.fillFromCursor(asset, cursor);
                items.add(asset);
            }
        }
        finally
        {
            // The cursor is closed even when mapping fails; errors are not caught and reach the
            // caller.
            CursorUtils.closeQuietly(cursor);
        }
    }
}
