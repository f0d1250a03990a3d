/*
 * Fills the title, progress ring and thumbnail fields of an asset report row holder by looking
 * each view up by id in the row. unbind sets the same fields and the stored target back to null.
 * The target is cleared first, so a second unbind call throws IllegalStateException instead of
 * clearing again.
 */
package com.evleno.showcasereports.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.CircularProgressView;
import app.ui.FileThumbnailView;
import app.ui.ViewFinder;

public class ShowcaseAssetReportAdapter$ItemViewHolder_ViewBinding
  implements Unbinder
{
  private ShowcaseAssetReportAdapter.ItemViewHolder target;
  
  public ShowcaseAssetReportAdapter$ItemViewHolder_ViewBinding(ShowcaseAssetReportAdapter.ItemViewHolder holder, View view)
  {
    target = holder;
    holder.title = ViewFinder.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);
    holder.reportIconView = ViewFinder.findRequiredViewAsType(view, R.id.reporticonview, "field 'reportIconView'", CircularProgressView.class);
    holder.iconView = ViewFinder.findRequiredViewAsType(view, R.id.imageview_icon, "field 'iconView'", FileThumbnailView.class);
  }
  
  @Override
  public final void unbind()
  {
    ShowcaseAssetReportAdapter.ItemViewHolder holder = target;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    target = null;
    holder.title = null;
    holder.reportIconView = null;
    holder.iconView = null;
  }
}
