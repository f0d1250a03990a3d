/*
 * Builds a list section of per-page report rows, one per ShowcaseAssetReportPageEntry. Each row
 * shows a one-based page label and a line with the view count and the average time per view. The
 * constructor reads the colors and label strings once from the given context. bindItem then colors
 * the line with the active color, or with the inactive one for pages with no views. It also
 * attaches a click listener that reports the page number to the OnPageClickListener.
 */
package com.evleno.showcasereports.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;
import com.evleno.showcasereports.model.ShowcaseAssetReportPageEntry;

import app.ui.DateFormats;
import app.ui.DrawableLoader;
import app.ui.ListSection;
import app.ui.TextHelper;
import app.ui.ThemeTinter;

public final class ShowcaseAssetReportPageEntryAdapter
  extends ListSection
{
  private final int activeColor;
  private final int avgTimeTitleRes = R.string.si_content_avg_time_page;
  private final int inactiveColor;
  ShowcaseAssetReportPageEntryAdapter.OnPageClickListener listener;
  private final String pageIndexFormat;
  private final String viewCountLabel;
  
  public ShowcaseAssetReportPageEntryAdapter(Context context, ShowcaseAssetReportPageEntryAdapter.OnPageClickListener listener)
  {
    // The active color is whatever ThemeTinter reports at construction and is kept in a final
    // field, so a later change there does not reach this adapter.
    activeColor = ThemeTinter.getCurrentColor();
    inactiveColor = DrawableLoader.getColor(context, R.color.si_inactive_color);
    this.listener = listener;
    pageIndexFormat = context.getString(R.string.si_page_index);
    viewCountLabel = context.getString(R.string.si_view_count);
  }
  
  @Override
  public final boolean accepts(int position)
  {
    // Every position except the last is accepted; with 5 items, positions 0 to 3 give true and 4
    // gives false.
    return position < getItemCount() - 1;
  }
  
  @Override
  public final void bindItem(RecyclerView.ViewHolder viewHolder, Object item, int position)
  {
    ShowcaseAssetReportPageEntryAdapter.ItemViewHolder holder = (ShowcaseAssetReportPageEntryAdapter.ItemViewHolder)viewHolder;
    ShowcaseAssetReportPageEntry entry = (ShowcaseAssetReportPageEntry)item;
    Context context = holder.itemView.getContext();
    // pageNumber is zero-based, so page 0 is shown with index 1.
    holder.title.setText(pageIndexFormat.replace("{index}", String.valueOf(entry.pageNumber + 1)));
    String viewCountText = TextHelper.getPluralString(context, entry.viewCount, R.string.si_view_count_one, R.string.si_view_count);
    // average time per view
    String durationText = DateFormats.formatDuration(context, entry.viewCount > 0 ? entry.duration / entry.viewCount : 0L);
    SpannableStringBuilder builder = new SpannableStringBuilder();
    builder.append(viewCountText).append(" | ").append(durationText);
    // The span starts one character after the view count text and covers two characters, coloring
    // the bar and the space after it in the subtle color; for a 7-character count text it runs
    // from 8 to 10.
    builder.setSpan(new ForegroundColorSpan(DrawableLoader.getColor(context, R.color.evleno_text_subtle)), viewCountText.length() + 1, viewCountText.length() + 3, 18);
    holder.progress.setText(builder);
    holder.progress.setTextColor(entry.viewCount == 0 ? inactiveColor : activeColor);
    holder.itemView.setOnClickListener(new ShowcaseAssetReportPageEntryAdapter.PageItemClickListener(position));
  }
  
  @Override
  public final RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType)
  {
    return new ShowcaseAssetReportPageEntryAdapter.ItemViewHolder(inflater.inflate(R.layout.listitem_showcasereports_asset, parent, false));
  }
  
  @Override
  public final String getTitle(Context context)
  {
    return context.getString(R.string.si_content_avg_time_page);
  }
  
  public static class ItemViewHolder
    extends RecyclerView.ViewHolder
  {
    @BindView(R.id.text_progress)
    TextView progress;
    @BindView(R.id.title)
    TextView title;
    
    public ItemViewHolder(View view)
    {
      super(view);
      ButterKnife.bind(this, view);
    }
  }
  
  final class PageItemClickListener
    implements View.OnClickListener
  {
    private ShowcaseAssetReportPageEntryAdapter adapter = ShowcaseAssetReportPageEntryAdapter.this;
    private final int position;
    
    public PageItemClickListener(int position)
    {
      this.position = position;
    }
    
    @Override
    public final void onClick(View view)
    {
      if (adapter.listener != null)
      {
        // The entry is read from items at the position captured when the row was bound.
        ShowcaseAssetReportPageEntry entry = (ShowcaseAssetReportPageEntry)adapter.items.get(position);
        adapter.listener.onPageClick(entry.pageNumber);
      }
    }
  }
  
  public static abstract interface OnPageClickListener
  {
    public abstract void onPageClick(int pageNumber);
  }
}
