/*
 * Lists a recipient's viewed assets as rows showing view count and time spent, where an asset with
 * page entries can be expanded in place to show one child row per page right below it. At most one
 * asset is expanded at a time, held in expandedModel, and getItemCount, getItemViewType,
 * onBindViewHolder and accepts all derive the row layout from that asset's index in items plus its
 * page count. Click listeners built at bind time either toggle expansion or report the chosen
 * asset or page to the StringPairFilter.
 */
package com.evleno.showcasereports.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;
import com.evleno.showcasereports.model.ShowcaseAssetReportPageEntry;
import com.evleno.showcasereports.viewmodel.ShowcaseAssetReportViewModel;

import app.ui.SpAnalytics;
import app.ui.ColorCompat;
import app.ui.DateFormats;
import app.ui.FileThumbnailView;
import app.ui.ListSection;
import app.ui.RefreshViewHolder;
import app.ui.Stopwatch;
import app.ui.StringPairFilter;
import app.ui.TextHelper;
import app.ui.ThemeTinter;

public final class ShowcaseAssetShareReportAdapter extends ListSection {
    /**
     * Receives asset id, name and page index when a row is tapped; when null, taps on asset and
     * page rows do nothing.
     */
    StringPairFilter listener;
    private final int activeColor;
    private final int inactiveColor;
    private final String showcaseTitle;
    private final String shareTitle;

    /**
     * The asset whose page rows follow it in the list, or null when none is expanded; set only
     * through setExpandedModel.
     */
    private ShowcaseAssetReportViewModel expandedModel = null;

    public ShowcaseAssetShareReportAdapter(Context context, StringPairFilter listener, String showcaseTitle, String shareTitle) {
        this.listener = listener;
        // Both colors are read once here, so rows keep the theme color in effect when the adapter
        // was built.
        this.activeColor = ThemeTinter.getCurrentColor();
        this.inactiveColor = ColorCompat.getColor(context, R.color.si_inactive_color);
        this.showcaseTitle = showcaseTitle;
        this.shareTitle = shareTitle;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Object entry, int idx) {
        ShowcaseAssetReportViewModel data = (ShowcaseAssetReportViewModel) entry;
        Context context = holder.itemView.getContext();
        ItemViewHolder h = (ItemViewHolder) holder;
        h.title.setText(data.getPageTitle(holder.itemView.getContext()));
        String viewCount = TextHelper.getPluralString(context, data.viewCount, R.string.si_view_count_one, R.string.si_view_count);
        // With zero views only the count text is shown, dimmed; otherwise count and duration share
        // one line in the active color.
        if (data.viewCount == 0) {
            h.progress.setText(viewCount);
            h.progress.setTextColor(inactiveColor);
        }
        else {
            h.progress.setTextColor(activeColor);
            setViewCountText(h.progress, data.viewCount, data.totalDuration);
        }
        h.iconView.loadPreview(data.sharedInfo, true, false, false, false);

        // Assets without page entries report a tap straight to the listener; those with entries
        // expand or collapse instead.
        if (data.pageEntries.isEmpty()) {
            //hide toggle in case it is recycled
            View toggle = h.toggle;
            if (toggle != null) {
                int currentVisibility = toggle.getVisibility();
                int newVisibility = View.INVISIBLE;
                if (currentVisibility != newVisibility) {
                    toggle.setVisibility(newVisibility);
                }
            }
            h.itemView.setOnClickListener(new AssetClickListener(data));
        }
        else {
            //show toggle in case it is recycled
            View toggle = h.toggle;
            if (toggle != null) {
                int currentVisibility = toggle.getVisibility();
                int newVisibility = View.VISIBLE;
                if (currentVisibility != newVisibility) {
                    toggle.setVisibility(newVisibility);
                }
            }

            // Only the asset whose recordId matches the expanded one shows the collapse icon.
            boolean expanded = expandedModel != null && expandedModel.recordId == data.recordId;
            h.toggle.setImageResource(expanded ? R.drawable.ic_expand_less_white_24dp : R.drawable.ic_expand_more_white_24dp);

            h.itemView.setOnClickListener(new ExpandClickListener(data));
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.si_recipient_content_view_time);
    }

    @Override
    public boolean accepts(int itemType) {
        // Worked example: items A, B, C with B expanded over 2 pages give a count of 5 and a start
        // of 1, so 0 and 3 are accepted while 1, 2 and 4 are not; with nothing expanded every
        // value below the last index is accepted.
        if (expandedModel == null) return itemType < getItemCount() - 1;

        int startOfChildren = expandedModel == null ? -1 : items.indexOf(expandedModel);
        boolean isTopPart = itemType < startOfChildren;
        if (isTopPart) return true;

        boolean isBottom = itemType >= startOfChildren + expandedModel.pageEntries.size();
        if (isBottom) {
            return itemType < getItemCount() - 1;
        }
        return false;
    }

    private void setExpandedModel(ShowcaseAssetReportViewModel model) {
        // The child count and index come from the old expanded asset before the field changes,
        // since the collapse notifications refer to rows it owned.
        int childrenCount = expandedModel == null ? 0 : expandedModel.pageEntries.size();
        if (model == null) {
            int startOfChildren = items.indexOf(expandedModel);
            expandedModel = null;
            // Reports the page rows after the asset as removed, then the asset row as changed so
            // its toggle icon is rebound.
            notifyRangeRemoved(startOfChildren + 1, childrenCount);
            notifyRangeChanged(startOfChildren, 1);
        }
        else {
            expandedModel = model;
            // Section has no offset-aware insert, so the new child rows, and those of an asset
            // that was expanded before, refresh the whole list.
            notifyChanged();

        }
    }

    @Override
    public int getItemCount() {
        // While the first load runs with no items yet, a single loading row is shown.
        if (items.isEmpty() && loading) return 1;

        int total = super.getItemCount();
        if (expandedModel != null) {
            total += expandedModel.pageEntries.size();
        }

        return total;
    }

    @Override
    public int getViewCount() {
        // Three view types: 0 for asset rows, 1 for page rows, 2 for the loading row.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (items.isEmpty() && loading && position == 0)
            return 2;

        boolean isChild = false;

        if (expandedModel != null) {
            int startOfChildren = expandedModel == null ? -1 : items.indexOf(expandedModel);
            // Page rows take the positions right after the expanded asset: with the asset at index
            // 1 and 2 pages, positions 2 and 3 are type 1.
            isChild = position > startOfChildren && position < startOfChildren + 1 + expandedModel.pageEntries.size();
        }

        return isChild ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Page and asset rows share ItemViewHolder but inflate different layouts.
        switch (viewType) {
            case 1:
                return new ItemViewHolder(inflater.inflate(R.layout.listitem_showcasereports_share_page, parent, false));
            case 2:
                return new RefreshViewHolder(parent);
            default:
                return new ItemViewHolder(inflater.inflate(R.layout.listitem_showcasereports_share_asset, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int startOfChildren = expandedModel == null ? -1 : items.indexOf(expandedModel);
        switch (getItemViewType(position)) {
            case 2:
                break;
            case 1:
                ItemViewHolder h = (ItemViewHolder) holder;
                Context context = h.itemView.getContext();
                // Position 3 with the asset at index 1 maps to page entry 1.
                ShowcaseAssetReportPageEntry page = expandedModel.pageEntries.get(position - startOfChildren - 1);
                // pageNumber is zero-based, so page 0 is labelled with index 1.
                String pageLabel = context.getString(R.string.si_page_index)
                        .replace("{index}", String.valueOf(page.pageNumber + 1));
                h.title.setText(pageLabel);

                h.progress.setTextColor(activeColor);
                setViewCountText(h.progress, page.viewCount, page.duration);

                h.itemView.setOnClickListener(new PageClickListener(expandedModel.asset.getId(), expandedModel.asset.getName(), page.pageNumber));
                break;
            default:
                // Asset rows after the expanded one are shifted back by the page count: with B
                // expanded over 2 pages, position 4 is passed on as 2, which is C.
                super.onBindViewHolder(holder, startOfChildren < 0 || position <= startOfChildren ? position : position - expandedModel.pageEntries.size());
        }
    }

    /**
     * A tap on the expanded asset collapses it; a tap on any other asset expands that one instead
     * and logs an analytics event with showcase, share and file details, while collapsing logs
     * nothing.
     */
    final class ExpandClickListener implements View.OnClickListener {
        private ShowcaseAssetShareReportAdapter outerAdapter;
        private final ShowcaseAssetReportViewModel model;

        public ExpandClickListener(ShowcaseAssetReportViewModel model) {
            this.outerAdapter = ShowcaseAssetShareReportAdapter.this;
            this.model = model;
        }

        @Override
        public void onClick(View view) {
            if (model.equals(outerAdapter.expandedModel))
                outerAdapter.setExpandedModel(null);
            else {
                outerAdapter.setExpandedModel(model);
                Stopwatch.StopwatchProperties properties = new Stopwatch.StopwatchProperties();
                properties.put("Showcase", outerAdapter.showcaseTitle);
                properties.put("Share", outerAdapter.shareTitle);
                properties.put("File ID", model.asset.getId());
                properties.put("File Name", model.asset.getName());
                SpAnalytics.track("Activities: " + "Viewed Showcase Recipient's Content Activities", properties);
            }
        }
    }

    /**
     * Forwards the asset together with the model's own pageIndex.
     */
    final class AssetClickListener implements View.OnClickListener {
        private ShowcaseAssetShareReportAdapter outerAdapter;
        private final ShowcaseAssetReportViewModel model;

        public AssetClickListener(ShowcaseAssetReportViewModel model) {
            this.outerAdapter = ShowcaseAssetShareReportAdapter.this;
            this.model = model;
        }

        @Override
        public void onClick(View view) {
            if (outerAdapter.listener != null) {
                outerAdapter.listener.matches(model.asset.getId(), model.asset.getName(), model.pageIndex);
            }
        }
    }

    /**
     * Holds values copied at bind time, so a tap does not read expandedModel.
     */
    final class PageClickListener implements View.OnClickListener {
        private ShowcaseAssetShareReportAdapter outerAdapter;
        private final String assetId;
        private final String assetName;
        private final int pageIndex;

        public PageClickListener(String assetId, String assetName, int pageIndex) {
            this.outerAdapter = ShowcaseAssetShareReportAdapter.this;
            this.assetId = assetId;
            this.assetName = assetName;
            this.pageIndex = pageIndex;
        }

        @Override
        public void onClick(View view) {
            if (outerAdapter.listener != null) {
                outerAdapter.listener.matches(assetId, assetName, pageIndex);
            }
        }
    }

    /**
     * ButterKnife.bind fills the fields through the matching _ViewBinding class.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.text_progress)
        TextView progress;

        @BindView(R.id.imageview_toggle)
        ImageView toggle;

        @BindView(R.id.imageview_icon)
        FileThumbnailView iconView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Builds the count, a separator and the formatted duration; the span runs from one past the
     * count text to three past it, so for a count text of length 7 it colors indices 8 and 9, the
     * bar and the space after it.
     */
    private static void setViewCountText(TextView view, int viewCount, long timeSpent) {
        Context context = view.getContext();
        String viewCountText = TextHelper.getPluralString(context, viewCount, R.string.si_view_count_one, R.string.si_view_count);
        String timeText = DateFormats.formatDuration(context, timeSpent);
        SpannableStringBuilder s = new SpannableStringBuilder();
        s.append(viewCountText).append(" | ").append(timeText);
        s.setSpan(new ForegroundColorSpan(ColorCompat.getColor(context, R.color.evleno_text_subtle)), viewCountText.length() + 1, viewCountText.length() + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        view.setText(s);
    }
}
