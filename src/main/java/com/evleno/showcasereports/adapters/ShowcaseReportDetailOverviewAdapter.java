/*
 * Shows one row per ProgressTracker entry with a circular progress icon, a title and a progress
 * line, under a section header taken from a resource id the caller passes in. bindItem maps the
 * tracker's fields onto these views and picks the text and its color from them, and the section
 * accepts no item type.
 */
package com.evleno.showcasereports.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;

import app.ui.CircularProgressView;
import app.ui.ColorCompat;
import app.ui.DateFormats;
import app.ui.ListSection;
import app.ui.ProgressTracker;
import app.ui.ThemeTinter;

public final class ShowcaseReportDetailOverviewAdapter extends ListSection {
    private final int inactiveColor;
    private final int activeColor;
    /**
     * Header string resource chosen by the caller, so the same adapter can head different
     * sections.
     */
    private final int titleResId;

    public ShowcaseReportDetailOverviewAdapter(Context context, int titleResId) {
        this.titleResId = titleResId;
        activeColor = ThemeTinter.getCurrentColor();
        inactiveColor = ColorCompat.getColor(context, R.color.si_inactive_color);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Object entry, int idx) {
        ItemViewHolder h = (ItemViewHolder) holder;
        ProgressTracker data = (ProgressTracker) entry;
        // columns sets the icon, spanStart and spanCount drive the ring, and rows becomes the
        // title.
        h.iconView.setIcon(data.columns);
        h.iconView.setProgress(data.spanStart, data.spanCount);
        h.title.setText(data.rows);
        // A lastTimestamp above -1 wins and shows a duration; otherwise a spanCount of zero or
        // less shows spanStart alone, and any other fills the template, e.g. spanStart 3 and
        // spanCount 5 put 3 in {progress} and 5 in {max}.
        h.progress.setText(data.lastTimestamp > -1 ?
                DateFormats.formatDuration(h.itemView.getContext(), data.lastTimestamp) :
                data.spanCount <= 0 ? String.valueOf(data.spanStart) :
                        h.itemView.getContext().getString(R.string.si_progress).replace("{progress}", String.valueOf(data.spanStart))
                                .replace("{max}", String.valueOf(data.spanCount)));
        // Rows with spanStart of zero or less are dimmed, whichever text is shown.
        h.progress.setTextColor(data.spanStart > 0 ? activeColor : inactiveColor);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // viewType is ignored; all rows share one layout.
        return new ItemViewHolder(inflater.inflate(R.layout.listitem_showcasereports_detail_overview, parent, false));
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(titleResId);
    }

    @Override
    public boolean accepts(int itemType) {
        return false;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.reporticonview)
        CircularProgressView iconView;

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.text_progress)
        TextView progress;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
