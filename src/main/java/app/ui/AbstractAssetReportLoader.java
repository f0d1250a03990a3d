/*
 * Base loader that queries a content URI supplied by a subclass and turns each row into an asset
 * report view model. For each row, the mapper gets both the raw cursor and an AssetCursor built
 * over that same cursor. The observer is registered in the constructor with descendants included,
 * so changes at the URI or below it reach the loader.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evleno.showcasereports.viewmodel.ShowcaseAssetReportViewModel;

import java.util.List;

/**
 * A loader specifically to fetch list of {@link ShowcaseAssetReportViewModel} from
 * {@link ReportProvider}.
 */
public abstract class AbstractAssetReportLoader extends ListLoader<ShowcaseAssetReportViewModel>
{

    private final Uri uri;

    public AbstractAssetReportLoader(Context context, Uri uri)
    {
        super(context);
        this.uri = uri;
        this.context.getContentResolver().registerContentObserver(this.uri, true, observer);
    }

    @Override
    public final void loadItems(Context context, List<ShowcaseAssetReportViewModel> items)
    {
        Cursor cursor = null;
        try
        {
            cursor = this.context.getContentResolver().query(uri, null, null, null, null);
            AssetCursor assetCursor = new AssetCursor(cursor);
            while(cursor.moveToNext())
            {
                ShowcaseAssetReportViewModel report = new ShowcaseAssetReportViewModel();
                ShowcaseAssetReportMapper.fillViewModel(this.context, cursor, report, assetCursor);
                items.add(report);
            }
        }
        catch(Exception e)
        {
            // Any failure while querying or mapping is only logged, and rows added before it stay
            // in items, so the delivered list may be partial or empty.
            Logger.warning("TAG", e.getMessage(), e);
        }
        finally
        {
            CursorUtils.closeQuietly(cursor);
        }
    }
}
