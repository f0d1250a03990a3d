/*
 * Attaches a collection fragment's list, empty view and information bar, with its message and
 * action text, to the fragment's fields by looking up required views in the source view, and nulls
 * all five on unbind. The constructor must run first, and unbind may be called only once, since it
 * clears the target and a later call throws IllegalStateException.
 */
package com.evleno.content.collections.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public class CollectionFragment_ViewBinding implements Unbinder {
  private CollectionFragment target;

  public CollectionFragment_ViewBinding(CollectionFragment target, View source) {
    this.target = target;

    target.recyclerView = ViewFinder.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = ViewFinder.findRequiredView(source, R.id.emptyview, "field 'emptyView'");
    target.barview = ViewFinder.findRequiredViewAsType(source, R.id.barview_container, "field 'barview'", RelativeLayout.class);
    target.barviewMessage = ViewFinder.findRequiredViewAsType(source, R.id.information_message, "field 'barviewMessage'", TextView.class);
    target.barviewAction = ViewFinder.findRequiredViewAsType(source, R.id.information_action, "field 'barviewAction'", TextView.class);
  }

  @Override
  public final void unbind() {
    CollectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a repeated unbind is caught by the null check.
    this.target = null;

    target.recyclerView = null;
    target.emptyView = null;
    target.barview = null;
    target.barviewMessage = null;
    target.barviewAction = null;

  }
}
