/*
 * Attaches a CardViewFragment's view fields to the matching views in an inflated layout and later
 * detaches them. The constructor looks up each view by id: loading_text is optional and may stay
 * null, while the others are required and each lookup passes its field name as a label. unbind
 * sets those fields back to null and may be called only once per binding.
 */
package com.evleno.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.AppSwipeRefreshLayout;
import app.ui.ProgressBarBase;
import app.ui.ViewFinder;

public class CardViewFragment_ViewBinding implements Unbinder {
  private CardViewFragment target;

  public CardViewFragment_ViewBinding(CardViewFragment target, View source) {
    this.target = target;

    // The required lookups fill loadingView, recyclerView, swipeRefreshLayout and progressBar, and
    // the fragment reads these without null checks during onCreateView.
    target.loadingView = ViewFinder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.loadingText = ViewFinder.findOptionalViewAsType(source, R.id.loading_text, "field 'loadingText'", TextView.class);
    target.recyclerView = ViewFinder.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = ViewFinder.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", AppSwipeRefreshLayout.class);
    target.progressBar = ViewFinder.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBarBase.class);
  }

  @Override
  public void unbind() {
    CardViewFragment target = this.target;
    // A second unbind on the same binding throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.loadingText = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.progressBar = null;
  }
}
