/*
 * Fills the title and progress text fields of a page entry row holder by looking each view up by
 * id in the row. unbind sets them and the stored target back to null. Because the target is
 * cleared first, a second unbind throws IllegalStateException.
 */
package com.evleno.showcasereports.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public class ShowcaseAssetReportPageEntryAdapter$ItemViewHolder_ViewBinding
  implements Unbinder
{
  private ShowcaseAssetReportPageEntryAdapter.ItemViewHolder target;
  
  public ShowcaseAssetReportPageEntryAdapter$ItemViewHolder_ViewBinding(ShowcaseAssetReportPageEntryAdapter.ItemViewHolder holder, View view)
  {
    target = holder;
    holder.title = ViewFinder.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);
    holder.progress = ViewFinder.findRequiredViewAsType(view, R.id.text_progress, "field 'progress'", TextView.class);
  }
  
  @Override
  public final void unbind()
  {
    ShowcaseAssetReportPageEntryAdapter.ItemViewHolder holder = target;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    target = null;
    holder.title = null;
    holder.progress = null;
  }
}
