/*
 * Fills a RecyclerView with showcase reports under one sortable header row, or with a lone
 * empty-state row when the list is empty and showEmptyView is set. Row types follow position and
 * emptiness: 0 header, 1 report, 2 empty, and onBindViewHolder shifts report positions down by one
 * before passing them to the base adapter. The shared Sorting object and the sortable flag decide,
 * in header and rows alike, whether the last-activity and date-sent columns show and which one
 * carries the direction arrow. Taps leave through ReportsListener: header columns send their sort
 * column, rows send their ShowcaseReport.
 */
package com.evleno.showcasereports.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;
import com.evleno.share.model.Sorting;
import com.evleno.showcasereports.model.ShowcaseReport;
import com.evleno.views.viewholders.EmptyViewHolder;

import java.util.Date;

import app.ui.AppState;
import app.ui.BaseListAdapter;
import app.ui.DrawableLoader;
import app.ui.RelativeTimeUtils;
import app.ui.TextHelper;
import app.ui.ThemeTinter;

public final class ShowcaseReportsAdapter extends BaseListAdapter
{
    /**
     * Callback supplied by the host; both click paths skip it while listener is null.
     */
    public interface ReportsListener
    {
        void onReportSelected(ShowcaseReport showcaseReport);

        void onSortClick(int sortColumn);
    }

    /**
     * Read on every bind, so a replaced Sorting shows only once the rows are bound again.
     */
    public Sorting                sorting;
    ReportsListener               listener;
    /**
     * When true both columns always show and the header bolds the active sort column; when false
     * only the column being sorted on shows.
     */
    private final boolean         sortable;
    /**
     * Colours and drawables below are resolved once in the constructor and reused by every bind.
     */
    private final int             activeTextColor;
    private final int             mutedTextColor;
    private final Drawable        arrowUpDrawable;
    private final Drawable        arrowDownDrawable;
    /**
     * Blank drawable placed on the start side of both header columns and on the end side of the
     * column not being sorted.
     */
    private final Drawable        invisibleDrawable;
    /** Whether an empty list shows the empty row (type 2); the reports screen shows its own empty view. */
    public boolean                showEmptyView;
    /**
     * Shared by both header columns; the Integer tag set in HeaderViewHolder is 0 for date sent
     * and 1 for last activity.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View v)
        {
            if (ShowcaseReportsAdapter.this.listener != null)
            {
                // The header columns carry their sort column as tag
                int position = ((Integer) v.getTag()).intValue();
                ShowcaseReportsAdapter.this.listener.onSortClick(position);
            }
        }
    };

    /**
     * Header row holding the two column labels and their wrappers, which onBindViewHolder shows or
     * hides.
     */
    public static final class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.date_sent)
        TextView dateSent;
        @BindView(R.id.last_activity)
        TextView lastActivity;
        @BindView(R.id.wrapper_date_sent)
        View wrapperDateSent;
        @BindView(R.id.wrapper_last_activity)
        View wrapperLastActivity;

        public HeaderViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // On layouts flagged as the phone detail layout the header gets a light grey
            // background.
            if (itemView.getResources().getBoolean(R.bool.si_detail_phone_layout)) {
                this.itemView.setBackgroundResource(R.color.bg_grey_light);
            }
            // These tags are the sort column numbers that itemClickListener forwards to
            // onSortClick.
            lastActivity.setTag(Integer.valueOf(1));
            dateSent.setTag(Integer.valueOf(0));
        }
    }

    public static final class ItemViewHolder
            extends RecyclerView.ViewHolder
    {
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.subtitle)
        TextView subtitle;
        @BindView(R.id.last_activity)
        TextView lastActivity;
        @BindView(R.id.date_sent)
        TextView dateSent;
        /**
         * One Date per holder, reset with setTime on each bind, so showing the sent date allocates
         * no new Date.
         */
        final Date sentDate = new Date();

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Keeps the row position given at bind time and looks the report up with getItem only when
     * tapped.
     */
    final class ReportClickListener implements View.OnClickListener
    {
        private ShowcaseReportsAdapter adapter;
        private final int position;

        public ReportClickListener(int position)
        {
            adapter = ShowcaseReportsAdapter.this;
            this.position = position;
        }

        @Override
        public final void onClick(View v)
        {
            if (adapter.listener != null)
            {
                ShowcaseReport showcase = (ShowcaseReport) adapter.getItem(position);
                adapter.listener.onReportSelected(showcase);
            }
        }
    }

    /**
     * Fills one report row: title and link text, then each column either made visible and filled
     * or set to GONE, by the same sortable-or-sorted rule the header uses so rows line up with the
     * header.
     */
    @Override
    public final void bindItem(RecyclerView.ViewHolder viewHolder, Object item, int position)
    {
        View wrapperLastActivity, wrapperDateSent;
        Context ctx;
        ItemViewHolder holder;
        ShowcaseReport report;
        boolean sortingOnActivity, sortingOnDate;
        ctx = viewHolder.itemView.getContext();
        holder = (ItemViewHolder) viewHolder;
        report = (ShowcaseReport) item;
        holder.title.setText(report.title);
        holder.subtitle.setText(report.link);
        sortingOnActivity = sortable || sorting.isSortingOnLastActivity();
        if (sortingOnActivity)
        {
            wrapperLastActivity = holder.lastActivity;
            if (wrapperLastActivity != null && wrapperLastActivity.getVisibility() != View.VISIBLE) { wrapperLastActivity.setVisibility(View.VISIBLE);}
            CharSequence lastActivityText = "";
            // A last activity (expiryTime) of 0 or less means no activity, and the text stays empty.
            if (report.expiryTime > 0) {
                lastActivityText = RelativeTimeUtils.formatRelativeTime(report.expiryTime, 0);
            }
            // An active report gets an unread dot before its text, the default colour and bold;
            // otherwise the muted colour and normal weight, so a recycled row never keeps the
            // styling of a previous report.
            if (report.isActive())
            {
                lastActivityText = TextHelper.prependUnreadDot(ctx, lastActivityText);
                holder.lastActivity.setTextColor(activeTextColor);
                holder.lastActivity.setTypeface(null, Typeface.BOLD);
            }
            else
            {
                holder.lastActivity.setTextColor(mutedTextColor);
                holder.lastActivity.setTypeface(null, Typeface.NORMAL);
            }
            holder.lastActivity.setText(lastActivityText);
        }
        else
        {
            wrapperLastActivity = holder.lastActivity;
            if (wrapperLastActivity != null && wrapperLastActivity.getVisibility() != View.GONE) { wrapperLastActivity.setVisibility(View.GONE);}
        }
        sortingOnDate = sortable || this.sorting.isSortingOnDateSent();
        if (sortingOnDate)
        {
            wrapperDateSent = holder.dateSent;
            if (wrapperDateSent != null && wrapperDateSent.getVisibility() != View.VISIBLE) { wrapperDateSent.setVisibility(View.VISIBLE);}
            // Date.setTime takes milliseconds since the epoch, so the sent date (endTime) must be in that unit.
            holder.sentDate.setTime(report.endTime);
            // Formatted with the app-wide date format from AppState on each bind.
            holder.dateSent.setText(AppState.getInstance().getDateFormat().format(holder.sentDate));
        }
        else
        {
            wrapperDateSent = holder.dateSent;
            if (wrapperDateSent != null && wrapperDateSent.getVisibility() != View.GONE) { wrapperDateSent.setVisibility(View.GONE);}
        }
        // A new listener per bind replaces the one left from the row's previous position when the
        // holder is recycled.
        holder.itemView.setOnClickListener(new ReportClickListener(position));
    }

    /**
     * Only the two arrow drawables are tinted, both with the secondary text colour;
     * invisibleDrawable is loaded untinted.
     */
    public ShowcaseReportsAdapter(Context context, ReportsListener listener, Sorting sorting, boolean sortable)
    {
        this.listener = listener;
        this.sorting = sorting;
        this.sortable = sortable;
        activeTextColor = DrawableLoader.getColor(context, R.color.evleno_text_default);
        mutedTextColor = DrawableLoader.getColor(context, R.color.evleno_text_secondary);
        int color = DrawableLoader.getColor(context, R.color.evleno_text_secondary);
        arrowUpDrawable = ThemeTinter.getTintedDrawable(context, R.drawable.ic_arrow_drop_up_white_18dp, color);
        arrowDownDrawable = ThemeTinter.getTintedDrawable(context, R.drawable.ic_arrow_drop_down_white_18dp, color);
        invisibleDrawable = DrawableLoader.getDrawable(context, R.drawable.ic_invisible_18dp);
    }

    @Override
    public final boolean accepts(int position)
    {
        // Position 0 is the header row
        if (position == 0) { return false;}
        boolean containsItems = !this.items.isEmpty();
        return position < ((containsItems ? super.getItemCount() + 1 : showEmptyView ? 1 : 0) - 1);
    }

    @Override
    public final int getItemViewType(int position)
    {
        // With no reports every position is the empty row, which getItemCount only offers when
        // showEmptyView is true.
        if (this.items.isEmpty()) { return 2;}
        return position == 0 ? 0 : 1;
    }

    @Override
    public final int getSelectedPosition()
    {
        // Always position 0, the header row; hasSelection below is true whenever there are
        // reports.
        return 0;
    }

    @Override
    public final boolean hasSelection()
    {
        return !this.items.isEmpty();
    }

    @Override
    public final int getItemCount()
    {
        // One extra row for the header
        return !this.items.isEmpty() ? super.getItemCount() + 1 : showEmptyView ? 1 : 0;
    }

    /**
     * Builds the holder for each type returned by getItemViewType; any other type yields null.
     */
    @Override
    public final RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType)
    {
        switch(viewType)
        {
            case 0:
                // Click listeners are attached once at creation, since each header column keeps
                // its sort column tag across binds.
                HeaderViewHolder holder = new HeaderViewHolder(
                        inflater.inflate(R.layout.listitem_showcase_report_header, parent, false));
                holder.dateSent.setOnClickListener(this.itemClickListener);
                holder.lastActivity.setOnClickListener(this.itemClickListener);
                return holder;

            case 1:
                return new ItemViewHolder(
                        inflater.inflate(R.layout.listitem_showcase_report, parent, false));

            case 2:
                // The empty row's title is set here once, as onBindViewHolder leaves type 2
                // untouched.
                EmptyViewHolder emptyHolder = new EmptyViewHolder(parent);
                emptyHolder.title.setText(R.string.si_showcases_empty);
                return emptyHolder;
        }
        return null;
    }

    /**
     * Recomputes the view type from position and emptiness with the same rule as getItemViewType
     * instead of reading it from the holder.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        boolean containsItems = !this.items.isEmpty();
        switch (containsItems ? position == 0 ? 0 : 1 : 2)
        {
            case 0:
                HeaderViewHolder myholder = (HeaderViewHolder) holder;

                View wrapperDateSent = myholder.wrapperDateSent;
                // Example: sortable false and sorting on date sent gives VISIBLE here and GONE for
                // last activity below.
                int dateVisibility = sortable || this.sorting.isSortingOnDateSent() ? View.VISIBLE : View.GONE;
                if (wrapperDateSent != null && wrapperDateSent.getVisibility() != dateVisibility) { wrapperDateSent.setVisibility(dateVisibility);}

                View wrapperLastActivity = myholder.wrapperLastActivity;
                int activityVisibility = sortable || this.sorting.isSortingOnLastActivity() ? View.VISIBLE : View.GONE;
                if (wrapperLastActivity != null && wrapperLastActivity.getVisibility() != activityVisibility) { wrapperLastActivity.setVisibility(activityVisibility);}

                // Only a sortable header bolds the active column; otherwise only that column is
                // visible anyway.
                if (sortable)
                {
                    myholder.dateSent.setTypeface(null, this.sorting.isSortingOnDateSent() ? Typeface.BOLD : Typeface.NORMAL);
                    myholder.lastActivity.setTypeface(null, this.sorting.isSortingOnLastActivity() ? Typeface.BOLD : Typeface.NORMAL);
                }

                boolean ascending = this.sorting.isAscending();
                // Up arrow for ascending, down for descending; it goes on the end side of the
                // sorted column only.
                Object drawableArrow = ascending ? this.arrowUpDrawable : this.arrowDownDrawable;
                // If Sorting is on neither column, no drawables are set and the header keeps those
                // from its last bind.
                if (this.sorting.isSortingOnLastActivity())
                {
                    myholder.dateSent.setCompoundDrawablesWithIntrinsicBounds(this.invisibleDrawable, null, this.invisibleDrawable, null);
                    myholder.lastActivity.setCompoundDrawablesWithIntrinsicBounds(this.invisibleDrawable, null, (Drawable) drawableArrow, null);
                }
                else if (this.sorting.isSortingOnDateSent())
                {
                    myholder.dateSent.setCompoundDrawablesWithIntrinsicBounds(this.invisibleDrawable, null, (Drawable) drawableArrow, null);
                    myholder.lastActivity.setCompoundDrawablesWithIntrinsicBounds(this.invisibleDrawable, null, this.invisibleDrawable, null);
                }
                break;

            case 1:
                // Position 1 maps to report 0, skipping the header.
                super.onBindViewHolder(holder, position - 1);
                break;

            case 2:
                break;
        }
    }
}
