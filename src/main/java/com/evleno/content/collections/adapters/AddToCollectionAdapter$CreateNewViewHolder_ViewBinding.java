/*
 * Fills the create-new row holder's icon and title from its item view, failing through ViewFinder
 * if either required view is absent, and nulls both again on unbind.
 */
package com.evleno.content.collections.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.TintedImageView;
import app.ui.ViewFinder;

public class AddToCollectionAdapter$CreateNewViewHolder_ViewBinding implements Unbinder {
  private AddToCollectionAdapter.CreateNewViewHolder target;

  public AddToCollectionAdapter$CreateNewViewHolder_ViewBinding(AddToCollectionAdapter.CreateNewViewHolder target, View source) {
    this.target = target;

    target.icon = ViewFinder.findRequiredViewAsType(source, R.id.icon, "field 'icon'", TintedImageView.class);
    target.title = ViewFinder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public final void unbind() {
    AddToCollectionAdapter.CreateNewViewHolder target = this.target;
    // A second unbind finds the target already cleared and throws, so each binding may be unbound
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;

  }
}
