/*
 * Assigns FolderFragment's recyclerView from the root view by id and clears it again on unbind.
 */
package com.evleno.content.channelnodes.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public class FolderFragment_ViewBinding implements Unbinder {
  private FolderFragment target;

  public FolderFragment_ViewBinding(FolderFragment target, View source) {
    this.target = target;

    target.recyclerView = ViewFinder.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public final void unbind() {
    FolderFragment target = this.target;
    // unbind may run only once; a second call finds target null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
