/*
 * Builds a flat list for an activity report: entries come newest first by scare_logged_at, with a
 * day header holder placed before the first entry and before each entry whose day differs from the
 * entry above it. The constructor checks the type and registers the observer. loadItems picks a
 * selection by type, queries the provider, and interleaves header holders with entry holders.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;

import com.evleno.showcasereports.model.ShowcaseActivityReportEntry;

import java.util.List;

/**
 * A loader that returns activity report entries sorted by time descending. A day header entry is
 * added whenever the day changes between two entries.
 * Depending on the type, it returns the account level entries, the entries of a given asset, or all entries of the uri.
 */
public final class ActivityReportLoader extends ListLoader<ReportEntryHolder>
{

    private final Uri uri;

    private final String assetEvlenoId;

    private final int type;

    public ActivityReportLoader(Context context, int type, Uri uri, String assetEvlenoId)
    {
        super(context);
        this.type = type;
        this.uri = uri;
        this.assetEvlenoId = assetEvlenoId;
        // Type 2 puts the asset id into the selection, so an empty id is refused here rather than
        // at load time.
        if(this.type == 2 && TextUtils.isEmpty(assetEvlenoId))
        {
            throw new IllegalArgumentException("showcaseAssetEvlenoId cannot be empty for type TYPE_ASSET");
        }
        // With notifyForDescendants false, only changes notified on this exact URI trigger a
        // reload.
        this.context.getContentResolver().registerContentObserver(this.uri, false, observer);
    }

    @Override
    public final void loadItems(Context context, List<ReportEntryHolder> items)
    {
        String selection = null;
        // Type 0 keeps rows whose share id is -1, and type 2 adds the asset id condition to that.
        // Any other type, such as 1, leaves the selection null and loads every row of the URI.
        switch(type)
        {
            case 0:
                selection = "scar_showcase_share_id=-1";
                break;
            case 2:
                // Single quotes are doubled so that an id containing one stays inside the SQL
                // string literal.
                selection = "scare_showcase_asset_evleno_id='" + assetEvlenoId.replace("'", "''") + "' AND scar_showcase_share_id=-1";
                break;
        }
        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver().query(uri, null, selection, null, "scare_logged_at DESC");
            ShowcaseActivityReportEntry activityReportEntry;
            Time time = new Time();
            Time previousTime = new Time();
            ShowcaseActivityReportEntry previousEntry = null;
            while(cursor.moveToNext())
            {
                activityReportEntry = new ShowcaseActivityReportEntry();
                ShowcaseActivityReportEntryMapper.fillFromCursor(activityReportEntry, cursor);
                if(previousEntry == null)
                {
                    items.add(new ReportEntryHolder(activityReportEntry.duration));
                }
                else
                {
                    time.set(activityReportEntry.duration);
                    previousTime.set(previousEntry.duration);
                    // Days are compared on the entries' duration values. For example, entries at
                    // 10:00 and 09:00 of one day share a single header, and a following entry from
                    // the day before gets a new header ahead of it.
                    if(!DateFormats.isSameDay(time, previousTime))
                    {
                        items.add(new ReportEntryHolder(activityReportEntry.duration));
                    }
                }
                ReportEntryHolder holderEntry = new ReportEntryHolder(activityReportEntry);
                holderEntry.position = CursorUtils.getInt(cursor, "sa_page");
                items.add(holderEntry);
                previousEntry = activityReportEntry;
                previousTime.set(previousEntry.duration);
            }
        }
        finally
        {
            CursorUtils.closeQuietly(cursor);
        }
    }
}
