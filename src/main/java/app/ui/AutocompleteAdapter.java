/*
 * Feeds an autocomplete dropdown from a SearchResults holder: one row per loaded result, a
 * trailing footer row when the total count exceeds the loaded items, or a single empty row when
 * nothing is loaded and no load is running. Rows are built by view type and reused through the
 * holder stored as each row view's tag, then bound with the query and the result at that position.
 * Its filter never narrows anything; it only reports the current count and turns a chosen result
 * into its styled name. Result clicks reach listener as picker items, and footer clicks set
 * loading before calling footerListener.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.evleno.R;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.picker.viewholders.AssetContainerViewHolder;
import com.evleno.content.picker.viewholders.ContentPickerSearchResultViewHolder;
import com.evleno.content.picker.viewholders.SearchAutocompleteEmptyViewHolder;
import com.evleno.content.picker.viewholders.SearchAutocompleteFooterViewHolder;
import com.evleno.search.models.SearchResult;

public final class AutocompleteAdapter extends BaseAdapter implements Filterable, AssetContainerViewHolder.AssetContainerListener, SearchAutocompleteFooterViewHolder.LoadMoreListener {
  public SearchAutoCompleteView.ItemSelectedListener listener;
  public SearchAutocompleteFooterViewHolder.LoadMoreListener footerListener;
  /**
   * Read on every count, type and bind call; a footer row exists exactly when getTotalCount() is
   * larger than items.size().
   */
  public SearchResults results;
  public CharSequence query;
  /**
   * While true the adapter is never empty, even with no items, and every bound row gets its
   * select-pages label updated with this flag; onLoadMore sets it.
   */
  public boolean loading;
  private final Filter filter;
  private AssetContainerViewHolder.AssetContainerListener itemListener;
  private SearchAutocompleteFooterViewHolder.LoadMoreListener footerCallback;

  public AutocompleteAdapter() {
    final AutocompleteAdapter self = this;
    this.filter = new Filter() {
      @Override
      protected Filter.FilterResults performFiltering(final CharSequence text) {
        final Filter.FilterResults filterResults = new Filter.FilterResults();
        // Reports the adapter's current row count instead of matching the text; values stay null,
        // so publishResults has nothing to apply.
        filterResults.count = self.isEmpty() ? 0 : self.getCount();
        filterResults.values = null;
        return filterResults;
      }

      @Override
      protected void publishResults(final CharSequence charSequence, final Filter.FilterResults filterResults) {
      }

      @Override
      public CharSequence convertResultToString(final Object result) {
        if (result instanceof SearchResult) {
          return ((SearchResult) result).styledName;
        }
        return super.convertResultToString(result);
      }
    };
    this.results = new SearchResults();
    // The adapter receives its own row and footer callbacks and forwards them to the public
    // listener fields.
    this.itemListener = this;
    this.footerCallback = this;
  }

  @Override
  public int getViewTypeCount() {
    return 3;
  }

  @Override
  public boolean isEmpty() {
    return !loading && (results == null || results.items.isEmpty());
  }

  @Override
  public int getCount() {
    // Empty shows one placeholder row; otherwise, for example, 10 items of 25 total gives 10 + 1 =
    // 11 rows with the footer last, and 25 of 25 gives 25.
    if (isEmpty()) return 1;
    else return results.items.size() + (results.getTotalCount() - results.items.size() > 0 ? 1 : 0);
  }

  @Override
  public Object getItem(int position) {
    return getResult(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /** the empty row and the footer row have no result **/
  private SearchResult getResult(final int position) {
    if (position == 0 && isEmpty()) {
      return null;
    }
    // There is no header row, so position maps straight to items; only the last position, when a
    // footer exists (position 10 of 11 rows above), has no result.
    return ((results.getTotalCount() - results.items.size() > 0 ? 1 : 0) != 0 && position == this.getCount() - 1) ? null : results.items.get(position);
  }

  @Override
  public int getItemViewType(int position) {
    // Types are 0 result, 1 footer and 2 empty, matching getViewTypeCount() of 3 and the switch in
    // getView.
    if (isEmpty()) return 2;
    return (results.getTotalCount() - results.items.size() > 0 ? 1 : 0) != 0 && position == getCount() - 1 ? 1 : 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    SearchResultRow row;
    View rowView;
    int type = this.getItemViewType(position);
    // New rows store their holder as the view tag so a recycled convertView can be rebound without
    // inflating again.
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view;
      switch (type) {
        case 0/*results*/:
          view = inflater.inflate(R.layout.listitem_search_share, parent, false);
          row = new ContentPickerSearchResultViewHolder(view, this.itemListener);
          rowView = row.getRowView();
          rowView.setTag(row);
          break;
        case 1/*footer*/:
          view = inflater.inflate(R.layout.listitem_search_autocomplete_footer, parent, false);
          row = new SearchAutocompleteFooterViewHolder(view, this.footerCallback);
          rowView = row.getRowView();
          rowView.setTag(row);
          break;
        case 2/*empty*/:
          view = inflater.inflate(R.layout.listitem_search_share_empty, parent, false);
          row = new SearchAutocompleteEmptyViewHolder(view);
          rowView = row.getRowView();
          rowView.setTag(row);
          break;
        default:
          return null;
      }
    } else {
      // Relies on the list handing back a view of the same type, whose tag is the holder set when
      // it was created.
      row = (SearchResultRow) convertView.getTag();
      rowView = row.getRowView();
    }

    // Empty and footer rows are bound with a null result.
    row.bind(null, query, getResult(position));
    row.updateSelectPagesLabel(loading);
    return rowView;
  }

  @Override
  public Filter getFilter() {
    return this.filter;
  }

  @Override
  public void onItemClick(AssetContainer container) {
    if (listener != null) {
      // The container becomes a content picker item before reaching listener; with no listener set
      // the click is dropped.
      listener.onItemSelected(container.createContentPickerItem());
    }
  }

  @Override
  public void onPreview(final AssetContainer container) {
    // Ignore
  }

  @Override
  public void onSelectPages(final AssetContainer container) {
    // Ignore
  }

  @Override
  public void onLoadMore() {
    // Set before the callback so the adapter stays non-empty and rows show the loading state on
    // their next bind; nothing in this class clears it.
    loading = true;
    if (footerListener != null)
      footerListener.onLoadMore();
  }
}
