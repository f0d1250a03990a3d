package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.evleno.share.model.Sorting;
import com.evleno.showcasereports.model.ShowcaseReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ReportListLoader really loads lists.
 */
public final class ShowcaseReportListLoader extends AsyncLoader
{

    private final Sorting sorting;

    private ForceLoadContentObserver observer;

    private ArrayList<ShowcaseReport> reports;

    private final String query;

    /**
     * Constructor.
     *
     * @param context the context related to this activity.
     * @param query the query used to search.
     */
    public ShowcaseReportListLoader(Context context, Sorting sorting, String query)
    {
        super(context);
        this.query = query;
        this.sorting = sorting;
        this.observer = new ForceLoadContentObserver();
        // Watches the whole report content tree, so any report change marks the list for reload.
        // The observer is unregistered in onReset.
        this.context.getContentResolver().registerContentObserver(ReportProvider.getContentUri(), true, this.observer);
    }

    /**
     * Builds the search part of the sql query.
     * It builds the base where statement and adds the search term. The search term is tested against
     * the report title, and each of its words against the recipient emails, names (first and last name)
     * and organizations.
     *
     * @return the sql 'where' string, or null if there is no search term.
     */
    private String buildSearchQuery()
    {
        // A null or empty query returns null, which selects every report.
        if(TextUtils.isEmpty(query))
        {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        String[] split = query.split(" ");
        List<String> terms;

        // Only happens for a query made of spaces, e.g. "  ". The whole query is then used as one
        // term.
        if(split.length == 0)
        {
            terms = new ArrayList<>(1);
            terms.add(query);
        }
        else
        {
            terms = new ArrayList<>(split.length);
            for(String word : split)
            {
                if(!TextUtils.isEmpty(word))
                {
                    terms.add(word);
                }
            }
        }

        // The full query is matched against the title. Each word is matched against recipient
        // fields. Example: "ann smith" matches a title containing "ann smith", or any recipient
        // whose email, names or organization contains "ann" or "smith".
        builder.append("sr_title LIKE '%").append(query.replace("'", "''")).append("%'");
        builder.append(" OR ");
        builder.append("_id IN ( ");
        builder.append("SELECT DISTINCT sre_showcase_report_id FROM showcase_recipients WHERE ");

        // Add the 'OR' condition for every search term.
        String term;
        for(int i = 0; i < terms.size(); i++)
        {
            term = terms.get(i).replace("'", "''");
            builder.append("sre_email LIKE '%").append(term).append("%'");
            builder.append(" OR sre_first_name LIKE '%").append(term).append("%'");
            builder.append(" OR sre_last_name LIKE '%").append(term).append("%'");
            builder.append(" OR sre_organization LIKE '%").append(term).append("%'");
            if(i < terms.size() - 1)
            {
                builder.append(" OR ");
            }
        }

        builder.append(")");
        return builder.toString();
    }

    @Override
    public final Object loadInBackground()
    {
        return queryReports();
    }

    /**
     * Fetches the reports matching the search query, in the chosen sorting.
     *
     * @return The list of reports.
     */
    private ArrayList<ShowcaseReport> queryReports()
    {
        ArrayList<ShowcaseReport> reports = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            cursor = this.context.getContentResolver().query(ReportProvider.getContentUri(), null, buildSearchQuery(), null, getSortingQuery());
            while(cursor.moveToNext())
            {
                ShowcaseReport report = new ShowcaseReport();
                ReportParser.BigEndianStreamReader.readFromCursor(report, cursor);
                reports.add(report);
            }
        }
        finally
        {
            CursorUtils.closeQuietly(cursor);
        }
        return reports;
    }

    @Override
    public final void deliverResult(Object data)
    {
        deliverReports((ArrayList<ShowcaseReport>)data);
    }

    private void deliverReports(ArrayList<ShowcaseReport> reports)
    {
        // While reset, the cached list is cleared and nothing is delivered. Otherwise it is
        // cached, and delivered only when started.
        if(isReset() && reports != null)
        {
            this.reports = null;
        }
        else
        {
            this.reports = reports;
            if(isStarted())
            {
                super.deliverResult(reports);
            }
        }
    }

    @Override
    protected final void onStartLoading()
    {
        // Cached reports are shown first. A fresh load runs only if content changed or nothing is
        // cached.
        if(reports != null)
        {
            deliverReports(reports);
        }
        // Take the content changed flag.
        boolean configChange = takeContentChanged();

        if(configChange || reports == null)
        {
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading()
    {
        // Cancelling keeps the cached list, so a restart can redeliver it without reloading.
        cancelLoad();
    }

    @Override
    protected final void onReset()
    {
        super.onReset();
        cancelLoad();
        this.context.getContentResolver().unregisterContentObserver(this.observer);
        if(reports != null)
        {
            this.reports = null;
        }
    }

    /**
     * Builds the ORDER BY clause from the {@link #sorting}, using ascending or descending order
     * on the creation date or the last activity date.
     *
     * @return The ORDER BY clause based on the {@link #sorting}.
     */
    private String getSortingQuery()
    {
        // Only sent-at and last-activity sortings produce an ORDER BY. The direction comes from
        // isAscending.
        String decending = sorting.isAscending() ? " ASC" : " DESC";
        String order;
        switch(sorting)
        {
            case sentAtAscending:
            case sentAtDescending:
                order = "sr_created_at" + decending;
                break;
            case lastActivityDescending:
            case lastActivityAscending:
                order = "sr_last_activity_at" + decending;
                break;
            default:
                order = "";
        }
        return order;
    }
}
