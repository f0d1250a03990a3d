/*
 * Connects ContentFragment's view fields to the views in the given layout and routes the two
 * view-all links to the fragment's click handlers. The constructor looks up each view by id and
 * expected type and then sets the listeners. unbind clears every field the constructor set, along
 * with the target reference. Because unbind clears target first and throws when it is already
 * null, a second call fails with IllegalStateException.
 */
package com.evleno.content.home.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.AppSwipeRefreshLayout;
import app.ui.ClickListener;
import app.ui.ViewFinder;

/**
 * Binds the home screen's channel and collection rows from fragment_content and their "view all"
 * links; unbind may run once.
 */
public class ContentFragment_ViewBinding implements Unbinder {
  private ContentFragment target;

  public ContentFragment_ViewBinding(final ContentFragment target, View source) {
    this.target = target;

    target.swipeRefreshLayout = ViewFinder.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", AppSwipeRefreshLayout.class);
    target.recyclerViewChannels = ViewFinder.findRequiredViewAsType(source, R.id.recyclerview_channels, "field 'recyclerViewChannels'", RecyclerView.class);
    target.recyclerViewCollections = ViewFinder.findRequiredViewAsType(source, R.id.recyclerview_collections, "field 'recyclerViewCollections'", RecyclerView.class);
    target.textViewChannelsViewAll = ViewFinder.findRequiredViewAsType(source, R.id.textview_channels_view_all, "field 'textViewChannelsViewAll'", TextView.class);
    target.textViewCollectionsViewAll = ViewFinder.findRequiredViewAsType(source, R.id.textview_collections_view_all, "field 'textViewCollectionsViewAll'", TextView.class);
    target.collectionsTitleContainer = ViewFinder.findRequiredViewAsType(source, R.id.collections_title_container, "field 'collectionsTitleContainer'", View.class);
    target.textViewChannelsCount = ViewFinder.findRequiredViewAsType(source, R.id.textview_channels_count, "field 'textViewChannelsCount'", TextView.class);
    target.textViewCollectionsCount = ViewFinder.findRequiredViewAsType(source, R.id.textview_collections_count, "field 'textViewCollectionsCount'", TextView.class);
    // The listeners hold target directly, so they stay on the views after unbind; only the fields
    // are cleared.
    target.textViewChannelsViewAll.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewMoreChannelsClick();
      }
    });
    target.textViewCollectionsViewAll.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewAllCollectionsClick();
      }
    });
  }

  @Override
  public final void unbind() {
    ContentFragment target = this.target;
    // A second unbind finds target already cleared and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields means the fragment no longer refers to these views.
    target.swipeRefreshLayout = null;
    target.recyclerViewChannels = null;
    target.recyclerViewCollections = null;
    target.textViewChannelsViewAll = null;
    target.textViewCollectionsViewAll = null;
    target.collectionsTitleContainer = null;
    target.textViewChannelsCount = null;
    target.textViewCollectionsCount = null;
  }
}
