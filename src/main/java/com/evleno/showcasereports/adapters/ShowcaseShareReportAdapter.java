/*
 * Lists the individual shares of a showcase, one row each, with a title, a last-activity line and
 * five gauges, and marks the row whose shareId equals selectedId as activated. bindItem fills a
 * row from a ShowcaseShareReport, and each row's click goes through ShareReportClickListener to
 * ShareReportListener with the item at that row's bound position. There is a single view type and
 * no header row, unlike ShowcaseReportsAdapter.
 */
package com.evleno.showcasereports.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;
import com.evleno.showcasereports.model.ShowcaseShareReport;

import app.ui.DisplayNames;
import app.ui.BaseListAdapter;
import app.ui.CircularProgressView;
import app.ui.DrawableLoader;
import app.ui.RelativeTimeUtils;
import app.ui.TextHelper;

public final class ShowcaseShareReportAdapter extends BaseListAdapter
{
    public interface ShareReportListener
    {
        void onReportClick(ShowcaseShareReport report);
    }

    ShareReportListener listener;
    /**
     * The constructor's -1 matches no row unless a report has shareId -1; rows reflect a new value
     * only when rebound.
     */
    public long         selectedId;
    private final int   activeTextColor;
    private final int   mutedTextColor;

    public static class ItemViewHolder
            extends RecyclerView.ViewHolder
    {
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.last_activity)
        TextView lastActivity;
        @BindView(R.id.gauge_email_opens)
        CircularProgressView gaugeEmailOpens;
        @BindView(R.id.gauge_showcase_views)
        CircularProgressView gaugeShowcaseViews;
        @BindView(R.id.gauge_file_views)
        CircularProgressView gaugeFileViews;
        @BindView(R.id.gauge_file_downloads)
        CircularProgressView gaugeFileDownloads;
        @BindView(R.id.gauge_reshares)
        CircularProgressView gaugeReshares;
        @BindView(R.id.reshare)
        View reshareTag;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    final class ShareReportClickListener implements View.OnClickListener
    {
        private ShowcaseShareReportAdapter adapter;
        private final int position;

        public ShareReportClickListener(int position)
        {
            adapter = ShowcaseShareReportAdapter.this;
            this.position = position;
        }

        @Override
        public final void onClick(View v)
        {
            if (adapter.listener != null)
            {
                // The report is looked up at click time from the position stored at bind time.
                ShowcaseShareReport report = (ShowcaseShareReport) adapter.getItem(position);
                adapter.listener.onReportClick(report);
            }
        }
    }

    @Override
    public final void bindItem(RecyclerView.ViewHolder viewHolder, Object item, int position)
    {
        View reshare;
        ItemViewHolder holder;
        ShowcaseShareReport report;
        holder = (ItemViewHolder) viewHolder;
        report = (ShowcaseShareReport) item;
        // Example: when the joined city and IP address come out empty, the title falls back to the
        // referrer.
        String fullName = DisplayNames.join(report.city, report.ipAddress);
        holder.title.setText(TextUtils.isEmpty(fullName) ? report.referrer : fullName);
        // Formatted even when expiryTime is 0; that case is only coloured differently below.
        CharSequence lastActivityText = RelativeTimeUtils.formatRelativeTime(report.expiryTime, 0);
        boolean textEmphasized = false;
        // A zero expiryTime takes the subtle colour, and textEmphasized stops the active or muted
        // colour below from overriding it; the typeface still follows isActive.
        if (report.expiryTime == 0)
        {
            holder.lastActivity.setTextColor(DrawableLoader.getColor(holder.itemView.getContext(), R.color.evleno_text_subtle));
            textEmphasized = true;
        }
        if (report.isActive())
        {
            if (!textEmphasized) { holder.lastActivity.setTextColor(activeTextColor);}
            lastActivityText = TextHelper.prependUnreadDot(holder.itemView.getContext(), lastActivityText);
            holder.lastActivity.setTypeface(null, Typeface.BOLD);
        }
        else
        {
            if (!textEmphasized) { holder.lastActivity.setTextColor(mutedTextColor);}
            holder.lastActivity.setTypeface(null, Typeface.NORMAL);
        }
        holder.lastActivity.setText(lastActivityText);
        // The variable named reshare here holds the email-opens gauge, which is hidden for locked
        // reports.
        reshare = holder.gaugeEmailOpens;
        int emailOpensVisibility = report.isLocked ? View.GONE : View.VISIBLE;
        if (reshare != null && reshare.getVisibility() != emailOpensVisibility) { reshare.setVisibility(emailOpensVisibility);}
        // These three gauges are all-or-nothing: full when their count is above zero.
        holder.gaugeEmailOpens.setFullProgress(report.viewCount > 0);
        holder.gaugeShowcaseViews.setFullProgress(report.downloadCount > 0);
        // File views and file downloads pass durationSeconds and openCount with pageCount as the
        // second argument.
        holder.gaugeFileViews.setProgress(report.durationSeconds, report.pageCount);
        holder.gaugeFileDownloads.setProgress(report.openCount, report.pageCount);
        holder.gaugeReshares.setFullProgress(report.forwardCount > 0);
        reshare = holder.reshareTag;
        // The reshare marker shows only when resharedFromEvlenoId is non-empty; TextUtils.isEmpty
        // also counts null as empty.
        int reshareVisibility = !TextUtils.isEmpty(report.resharedFromEvlenoId) ? View.VISIBLE : View.GONE;
        if (reshare != null && reshare.getVisibility() != reshareVisibility) { reshare.setVisibility(reshareVisibility);}
        // Activation is reset on every bind, so a recycled row never keeps another report's
        // selection.
        holder.itemView.setActivated(this.selectedId == report.shareId);
        holder.itemView.setOnClickListener(new ShareReportClickListener(position));
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType)
    {
        // viewType is ignored; every row uses the same layout.
        return new ItemViewHolder(inflater.inflate(R.layout.listitem_showcase_sharereport, parent, false));
    }

    public ShowcaseShareReportAdapter(Context context, ShareReportListener listener)
    {
        this.listener = listener;
        this.selectedId = -1L;
        activeTextColor = DrawableLoader.getColor(context, R.color.evleno_text_default);
        mutedTextColor = DrawableLoader.getColor(context, R.color.evleno_text_secondary);
    }
}
