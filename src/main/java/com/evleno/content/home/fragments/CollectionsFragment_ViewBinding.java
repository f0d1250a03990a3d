/*
 * Binds the fragment's recyclerView field to the view with id recyclerview in the inflated layout,
 * using a lookup that requires that view, and unbind clears the field again. The target is nulled
 * on the first unbind, so a second call throws IllegalStateException.
 */
package com.evleno.content.home.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public class CollectionsFragment_ViewBinding implements Unbinder {
  private CollectionsFragment target;

  public CollectionsFragment_ViewBinding(CollectionsFragment target, View source) {
    this.target = target;

    target.recyclerView = ViewFinder.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public final void unbind() {
    CollectionsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
