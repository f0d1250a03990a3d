/*
 * Binds a share-report row's title, last-activity text, five CircularProgressView gauges and the
 * reshare marker onto ShowcaseShareReportAdapter.ItemViewHolder by resource id, and releases them
 * on unbind. Each lookup passes its field name as the description string, and the constructor does
 * every lookup before the holder is used.
 */
package com.evleno.showcasereports.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.CircularProgressView;
import app.ui.ViewFinder;

public class ShowcaseShareReportAdapter$ItemViewHolder_ViewBinding
        implements Unbinder
{
    private ShowcaseShareReportAdapter.ItemViewHolder target;

    public ShowcaseShareReportAdapter$ItemViewHolder_ViewBinding(ShowcaseShareReportAdapter.ItemViewHolder target, View source)
    {
        this.target = target;

        target.title = ViewFinder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.lastActivity = ViewFinder.findRequiredViewAsType(source, R.id.last_activity, "field 'lastActivity'", TextView.class);
        target.gaugeEmailOpens = ViewFinder.findRequiredViewAsType(source, R.id.gauge_email_opens, "field 'gaugeEmailOpens'", CircularProgressView.class);
        target.gaugeShowcaseViews = ViewFinder.findRequiredViewAsType(source, R.id.gauge_showcase_views, "field 'gaugeShowcaseViews'", CircularProgressView.class);
        target.gaugeFileViews = ViewFinder.findRequiredViewAsType(source, R.id.gauge_file_views, "field 'gaugeFileViews'", CircularProgressView.class);
        target.gaugeFileDownloads = ViewFinder.findRequiredViewAsType(source, R.id.gauge_file_downloads, "field 'gaugeFileDownloads'", CircularProgressView.class);
        target.gaugeReshares = ViewFinder.findRequiredViewAsType(source, R.id.gauge_reshares, "field 'gaugeReshares'", CircularProgressView.class);
        // The reshare marker is looked up as a plain View, since the adapter only toggles its
        // visibility.
        target.reshareTag = ViewFinder.findRequiredView(source, R.id.reshare, "field 'reshareTag'");
    }

    @Override
    public final void unbind()
    {
        ShowcaseShareReportAdapter.ItemViewHolder target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first means a second unbind throws instead of nulling the fields twice.
        this.target = null;

        target.title = null;
        target.lastActivity = null;
        target.gaugeEmailOpens = null;
        target.gaugeShowcaseViews = null;
        target.gaugeFileViews = null;
        target.gaugeFileDownloads = null;
        target.gaugeReshares = null;
        target.reshareTag = null;
    }
}
