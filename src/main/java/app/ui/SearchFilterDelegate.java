/*
 * Binds search filter items into tag views with one holder type for every item, each wired to the
 * shared filterListener and labelled from its filter.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evleno.R;
import com.evleno.search.adapters.viewholders.SearchFilterViewHolder;
import com.evleno.search.interfaces.SearchFilter;

public final class SearchFilterDelegate extends BaseListAdapter {
  public FilterListener filterListener;

  @Override
  public final RecyclerView.ViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent, final int viewType) {
    View layout = inflater.inflate(R.layout.view_item_tag, parent, false);
    return new SearchFilterViewHolder(layout);
  }

  @Override
  public final void bindItem(RecyclerView.ViewHolder holder, Object item, int position) {
    final SearchFilterViewHolder filterViewHolder = (SearchFilterViewHolder) holder;
    // Set on every bind so a recycled holder reports to the current listener; item must be a
    // SearchFilter or the cast fails.
    filterViewHolder.filterListener = this.filterListener;
    filterViewHolder.searchFilter = (SearchFilter) item;
    filterViewHolder.buttonCloseTags.setLabel(filterViewHolder.searchFilter.getLabel());
  }
}
