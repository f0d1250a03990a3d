/*
 * Binding for EmptyViewHolder: the constructor fills the title field from the source view, and
 * unbind clears it.
 */
package com.evleno.views.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public class EmptyViewHolder_ViewBinding implements Unbinder {
  private EmptyViewHolder target;

  public EmptyViewHolder_ViewBinding(EmptyViewHolder target, View source) {
    this.target = target;

      target.title = ViewFinder.findRequiredView(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public final void unbind() {
    EmptyViewHolder target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
