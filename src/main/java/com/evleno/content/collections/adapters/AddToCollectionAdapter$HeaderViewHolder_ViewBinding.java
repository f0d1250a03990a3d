/*
 * Looks up the header row holder's required title view at construction and nulls it on unbind,
 * which may run only once because the target reference is cleared before the field.
 */
package com.evleno.content.collections.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public class AddToCollectionAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private AddToCollectionAdapter.HeaderViewHolder target;

  public AddToCollectionAdapter$HeaderViewHolder_ViewBinding(AddToCollectionAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.title = ViewFinder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public final void unbind() {
    AddToCollectionAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first makes any later unbind throw.
    this.target = null;

    target.title = null;

  }
}
