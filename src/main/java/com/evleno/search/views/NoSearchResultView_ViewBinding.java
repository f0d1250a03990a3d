/*
 * Assigns NoSearchResultView's tintedPart from a ViewFinder lookup by id in the source view, and
 * clears it again on unbind. A second unbind throws IllegalStateException, because the first call
 * nulls target.
 */
package com.evleno.search.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public class NoSearchResultView_ViewBinding implements Unbinder {
  private NoSearchResultView target;

  public NoSearchResultView_ViewBinding(NoSearchResultView target, View source) {
    this.target = target;

    target.tintedPart = ViewFinder.findRequiredViewAsType(source, R.id.iv_no_search_result_tint, "field 'tintedPart'", ImageView.class);
  }

  @Override
  public void unbind() {
    NoSearchResultView target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.tintedPart = null;
  }
}
