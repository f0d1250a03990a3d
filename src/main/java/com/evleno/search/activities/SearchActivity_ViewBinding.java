/*
 * Looks up the recents, search results and search filter RecyclerViews plus the search_ftue view
 * by id in source. It stores them in the SearchActivity's fields, keeping searchFtueView as a
 * plain View. unbind nulls all four fields. Because target is cleared first, a second call throws
 * IllegalStateException.
 */
package com.evleno.search.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public class SearchActivity_ViewBinding implements Unbinder {
	private SearchActivity target;

	public SearchActivity_ViewBinding(SearchActivity target, View source) {
		this.target = target;

		target.recyclerViewRecents = ViewFinder.findRequiredViewAsType(source, R.id.recyclerview_recents, "field 'recyclerViewRecents'", RecyclerView.class);
		target.recyclerViewSearchResults = ViewFinder.findRequiredViewAsType(source, R.id.recyclerview_search_results, "field 'recyclerViewSearchResults'", RecyclerView.class);
		target.recyclerViewTags = ViewFinder.findRequiredViewAsType(source, R.id.recyclerview_searchfilters, "field 'recyclerViewTags'", RecyclerView.class);
		target.searchFtueView = ViewFinder.findRequiredView(source, R.id.search_ftue, "field 'searchFtueView'");
	}

	@Override
	public final void unbind()
	{
		SearchActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.recyclerViewRecents = null;
		target.recyclerViewSearchResults = null;
		target.recyclerViewTags = null;
		target.searchFtueView = null;
	}
}
