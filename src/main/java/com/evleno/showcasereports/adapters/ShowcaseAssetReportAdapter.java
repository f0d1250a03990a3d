/*
 * Lists shared assets in a report, one row per ShowcaseAssetReportViewModel, each showing a title,
 * a ring built from unique views and shares, and a file preview. The row whose recordId equals
 * selectedId is drawn activated. Tapping a row hands its model to onAssetClickListener when one is
 * set.
 */
package com.evleno.showcasereports.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;
import com.evleno.showcasereports.viewmodel.ShowcaseAssetReportViewModel;

import app.ui.BaseListAdapter;
import app.ui.CircularProgressView;
import app.ui.FileThumbnailView;

public final class ShowcaseAssetReportAdapter
  extends BaseListAdapter
{
  public ShowcaseAssetReportAdapter.OnAssetClickListener onAssetClickListener;
  /**
   * -1 until a selection is set. The row whose recordId equals this value is drawn activated.
   */
  public long selectedId = -1L;
  
  @Override
  public final RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType)
  {
    return new ShowcaseAssetReportAdapter.ItemViewHolder(inflater.inflate(R.layout.listitem_showcasereport_asset, parent, false));
  }
  
  @Override
  public final void bindItem(RecyclerView.ViewHolder viewHolder, Object item, int position)
  {
    ShowcaseAssetReportAdapter.ItemViewHolder holder = (ShowcaseAssetReportAdapter.ItemViewHolder)viewHolder;
    ShowcaseAssetReportViewModel model = (ShowcaseAssetReportViewModel)item;
    holder.title.setText(model.getPageTitle(holder.itemView.getContext()));
    // The ring shows how many recipients viewed the file.
    holder.reportIconView.setProgress(model.uniqueViewCount, model.shareCount);
    holder.iconView.loadPreview(model.sharedInfo, true, false, false, false);
    // Activation is recomputed on each bind, so a change to selectedId shows only on rows that are
    // bound again.
    holder.itemView.setActivated(selectedId == model.recordId);
    // Each bind attaches a new listener carrying the position of that bind.
    holder.itemView.setOnClickListener(new ShowcaseAssetReportAdapter.AssetItemClickListener(position));
  }
  
  public static class ItemViewHolder
    extends RecyclerView.ViewHolder
  {
    @BindView(R.id.imageview_icon)
    FileThumbnailView iconView;
    @BindView(R.id.reporticonview)
    CircularProgressView reportIconView;
    @BindView(R.id.title)
    TextView title;
    
    public ItemViewHolder(View view)
    {
      super(view);
      ButterKnife.bind(this, view);
    }
  }
  
  /**
   * Looks the model up at its stored position when clicked, so it reads whatever item that
   * position holds at click time rather than the object bound earlier.
   */
  final class AssetItemClickListener
    implements View.OnClickListener
  {
    private ShowcaseAssetReportAdapter adapter;
    private final int position;
    
    public AssetItemClickListener(int position)
    {
      adapter = ShowcaseAssetReportAdapter.this;
      this.position = position;
    }
    
    @Override
    public final void onClick(View view)
    {
      // With no listener set, a tap does nothing.
      if (adapter.onAssetClickListener != null)
      {
        ShowcaseAssetReportViewModel model = (ShowcaseAssetReportViewModel)adapter.getItem(position);
        adapter.onAssetClickListener.onAssetClick(model);
      }
    }
  }
  
  public static abstract interface OnAssetClickListener
  {
    public abstract void onAssetClick(ShowcaseAssetReportViewModel model);
  }
}
