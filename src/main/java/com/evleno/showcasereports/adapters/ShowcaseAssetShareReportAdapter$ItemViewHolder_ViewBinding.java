/*
 * Connects the four view fields of an asset report row holder (title, progress text, toggle icon
 * and file thumbnail) to child views found by id in the source view, and nulls them again on
 * unbind so the holder stops referencing the row's views.
 */
package com.evleno.showcasereports.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.FileThumbnailView;
import app.ui.ViewFinder;

public class ShowcaseAssetShareReportAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private ShowcaseAssetShareReportAdapter.ItemViewHolder target;

  public ShowcaseAssetShareReportAdapter$ItemViewHolder_ViewBinding(
      ShowcaseAssetShareReportAdapter.ItemViewHolder target, View source) {
    this.target = target;

    target.title = ViewFinder.findRequiredView(source, R.id.title, "field 'title'", TextView.class);
    target.progress = ViewFinder.findRequiredView(source, R.id.text_progress, "field 'progress'", TextView.class);
    target.toggle = ViewFinder.findRequiredViewAsType(source, R.id.imageview_toggle, "field 'toggle'", ImageView.class);
    target.iconView = ViewFinder.findRequiredViewAsType(source, R.id.imageview_icon, "field 'iconView'", FileThumbnailView.class);
  }

  @Override
  public void unbind() {
    ShowcaseAssetShareReportAdapter.ItemViewHolder target = this.target;
    // The target is cleared before the fields, so unbind works once per binding; a second call
    // finds null and throws instead of clearing a holder twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.progress = null;
    target.toggle = null;
    target.iconView = null;
  }
}
