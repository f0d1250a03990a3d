/*
 * Connects the three fields of an overview row holder (the circular progress icon, title and
 * progress text) to child views of a source view by id, and nulls them again on unbind. unbind
 * works once per binding: it clears target first, so a later call finds null and throws
 * IllegalStateException.
 */
package com.evleno.showcasereports.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.CircularProgressView;
import app.ui.ViewFinder;

public class ShowcaseReportDetailOverviewAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private ShowcaseReportDetailOverviewAdapter.ItemViewHolder target;

  public ShowcaseReportDetailOverviewAdapter$ItemViewHolder_ViewBinding(
      ShowcaseReportDetailOverviewAdapter.ItemViewHolder target, View source) {
    this.target = target;

    target.iconView = ViewFinder.findRequiredView(source, R.id.reporticonview, "field 'iconView'", CircularProgressView.class);
    target.title = ViewFinder.findRequiredView(source, R.id.title, "field 'title'", TextView.class);
    target.progress = ViewFinder.findRequiredView(source, R.id.text_progress, "field 'progress'", TextView.class);
  }

  @Override
  public void unbind() {
    ShowcaseReportDetailOverviewAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconView = null;
    target.title = null;
    target.progress = null;
  }
}
