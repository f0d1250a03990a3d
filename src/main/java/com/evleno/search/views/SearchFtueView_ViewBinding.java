/*
 * Fills SearchFtueView's two flipper fields from ViewFinder lookups by id in the source view, and
 * on unbind nulls them together with the target. Because target is nulled, a second unbind throws
 * IllegalStateException, so each binding can be cleared only once.
 */
package com.evleno.search.views;

import android.view.View;
import android.widget.ViewFlipper;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public class SearchFtueView_ViewBinding implements Unbinder {
  private SearchFtueView target;

  public SearchFtueView_ViewBinding(SearchFtueView target, View source) {
    this.target = target;

    target.imageFlipper = ViewFinder.findRequiredViewAsType(source, R.id.flipper_images, "field 'imageFlipper'", ViewFlipper.class);
    target.textFlipper = ViewFinder.findRequiredViewAsType(source, R.id.flipper_text, "field 'textFlipper'", ViewFlipper.class);
  }

  @Override
  public void unbind() {
    SearchFtueView target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.imageFlipper = null;
    target.textFlipper = null;
  }
}
