/*
 * Attaches GridItemView's icon and name fields to the matching views by id, and both lookups are
 * required. unbind sets the two fields back to null and throws if the binding was already cleared.
 */
package com.evleno.icons;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.FileThumbnailView;
import app.ui.ViewFinder;

public class GridItemView_ViewBinding implements Unbinder {
  private GridItemView target;

  public GridItemView_ViewBinding(GridItemView target, View source) {
    this.target = target;

    target.iconView = ViewFinder.findRequiredViewAsType(source, R.id.icon, "field 'iconView'", FileThumbnailView.class);
    target.textViewName = ViewFinder.findRequiredViewAsType(source, R.id.name, "field 'textViewName'", TextView.class);
  }

  @Override
  public void unbind() {
    GridItemView target = this.target;
    // Clearing target first makes any second unbind call fail with this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconView = null;
    target.textViewName = null;
  }
}
