/*
 * Connects the title and message fields of a detail row holder to child views found by id in the
 * source view, and nulls them on unbind; a second unbind throws because target is cleared on the
 * first.
 */
package com.evleno.showcasereports.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public class ShowcaseDetailAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private ShowcaseDetailAdapter.ItemViewHolder target;

  public ShowcaseDetailAdapter$ItemViewHolder_ViewBinding(ShowcaseDetailAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.title = ViewFinder.findRequiredView(source, R.id.title, "field 'title'", TextView.class);
    target.message = ViewFinder.findRequiredView(source, R.id.message, "field 'message'", TextView.class);
  }

  @Override
  public void unbind() {
    ShowcaseDetailAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.message = null;
  }
}
