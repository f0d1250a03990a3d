/*
 * Assigns TagsLayout's tag row (cast to WidthFilterLinearLayout) and its ellipsis view from
 * ViewFinder lookups by id in the source view, and clears both on unbind. A second unbind throws
 * IllegalStateException, because the first call nulls target.
 */
package com.evleno.search.views;

import android.view.View;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;
import app.ui.WidthFilterLinearLayout;

public class TagsLayout_ViewBinding implements Unbinder {
  private TagsLayout target;

  public TagsLayout_ViewBinding(TagsLayout target, View source) {
    this.target = target;

    target.tagContainer = ViewFinder.findRequiredViewAsType(source, R.id.container_tags, "field 'tagContainer'", WidthFilterLinearLayout.class);
    target.ellipsisView = ViewFinder.findRequiredView(source, R.id.ellipsize, "field 'ellipsisView'");
  }

  @Override
  public void unbind() {
    TagsLayout target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.tagContainer = null;
    target.ellipsisView = null;
  }
}
