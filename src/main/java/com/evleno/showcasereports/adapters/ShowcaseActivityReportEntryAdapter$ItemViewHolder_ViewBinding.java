/*
 * Wires the three text views of an activity report row into its view holder and releases them
 * again. The constructor fills the holder's date, title and duration fields by looking each view
 * up by id in the row. unbind clears those fields along with the stored target.
 */
package com.evleno.showcasereports.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public final class ShowcaseActivityReportEntryAdapter$ItemViewHolder_ViewBinding
  implements Unbinder
{
  private ShowcaseActivityReportEntryAdapter.ItemViewHolder target;
  
  public ShowcaseActivityReportEntryAdapter$ItemViewHolder_ViewBinding(ShowcaseActivityReportEntryAdapter.ItemViewHolder holder, View view)
  {
    target = holder;
    holder.textViewDate = ViewFinder.findRequiredViewAsType(view, R.id.date, "field 'textViewDate'", TextView.class);
    holder.textViewTitle = ViewFinder.findRequiredViewAsType(view, R.id.title, "field 'textViewTitle'", TextView.class);
    holder.textViewDuration = ViewFinder.findRequiredViewAsType(view, R.id.duration, "field 'textViewDuration'", TextView.class);
  }
  
  @Override
  public final void unbind()
  {
    ShowcaseActivityReportEntryAdapter.ItemViewHolder holder = target;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing the target before the fields means a repeated unbind finds null and throws the
    // exception above.
    target = null;
    holder.textViewDate = null;
    holder.textViewTitle = null;
    holder.textViewDuration = null;
  }
}
