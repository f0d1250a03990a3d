/*
 * Backs the search results RecyclerView: position 0 is a title row, the loaded results follow, and
 * a loader row is appended while a further page loads or a retry is offered; with no items and no
 * load running, each position is an empty-state row. The public listener fields and flags are set
 * by the owner and read at bind time, so the owner must notify the adapter after changing them;
 * setLoading and setShowLoader do that for the rows they affect. Binding the title reads the
 * online-search setting through a reflectively created settings object to choose its caption. As a
 * PositionFilter it rejects title and empty rows.
 */
package app.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleno.R;
import com.evleno.search.adapters.viewholders.EmptySearchResultViewHolder;
import com.evleno.search.adapters.viewholders.SearchResultLoadingViewHolder;
import com.evleno.search.adapters.viewholders.SearchResultTitleViewHolder;
import com.evleno.search.adapters.viewholders.SearchResultViewHolder;
import com.evleno.search.models.SearchResult;
import com.evleno.search.models.Tag;

import java.util.ArrayList;
import java.util.List;

public final class SearchActivityResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PositionFilter {
  public SearchResultLoadingViewHolder.RetryListener loaderListener;
  public SearchResultListener footerListener;
  public SearchResultTitleViewHolder.QueryListener titleCallback;
  public SearchResultTitleViewHolder.OfflineListener titleListener;
  public SearchResultTitleViewHolder.PoorConnectionListener titleClickListener;
  public SearchPickerListener listener;
  /**
   * getItemCount and both setters read items directly, so this is expected to stay non-null;
   * position p of a result row binds items.get(p - 1).
   */
  public SearchResults results = new SearchResults();
  public boolean loading;
  /** query string for which we searched and received current results */
  public String searchQuery;
  /**
   * Active tag filters; null is treated as an empty list when deciding whether a result shows its
   * tag row.
   */
  public List<Tag> tags;

  /** selects which caption header the title shows */
  public boolean expanded;
  /**
   * Keeps the loader row present even when not loading, in which case that row offers a retry.
   */
  private boolean showLoader;

  public final void setLoading(final boolean loading) {
    this.loading = loading;
    // Rebinds the title, which switches between progress text and the result caption on this flag.
    notifyItemRangeChanged(0, 1);
    final int initialLoaderPadding = 1;
    // The title adds one to the result count. With 10 results lastItem is 11, which is the
    // position of the loader row.
    final int lastItem = initialLoaderPadding + this.results.items.size();
    final boolean showMainLoader = (loading && results != null && !results.items.isEmpty()) || showLoader;
    // Rebinds the slot after the last result, where the loader row sits when shown.
    notifyItemRangeChanged(lastItem, 1);
  }

  public final void setShowLoader(final boolean showLoader) {
    this.showLoader = showLoader;
    final int initialLoaderPadding = 1;
    final int lastItem = initialLoaderPadding + this.results.items.size();
    final boolean showMainLoader = (loading && results != null && !results.items.isEmpty()) || showLoader;
    // Only the loader slot is rebound; the title does not depend on showLoader.
    notifyItemRangeChanged(lastItem, 1);
  }

  @Override
  public final boolean accepts(final int position) {
    final int viewType = this.getItemViewType(position);
    // Only result and loader rows pass; title (1) and empty (3) rows are rejected.
    return viewType != 1 && viewType != 3;
  }

  @Override
  public final int getItemViewType(final int position) {
    // Checked before position, so with no items and no load even position 0 is an empty row rather
    // than a title.
    if ((results == null || results.items.isEmpty()) && !loading) {
      return 3/*Empty*/;
    }
    if (position == 0) {
      return 1/*title*/;
    } else if (position == this.results.items.size() + 1
        && ((loading && results != null && !results.items.isEmpty()) || showLoader)) {
      // For example, 10 results while a further page loads put the loader at position 11; during a
      // first load with no items, only showLoader adds it.
      return 4/*loading with text*/;
    } else {
      return 2/*result*/;
    }
  }

  @Override
  public final int getItemCount() {
    /** add extra item for the title **/
    final int initialLoaderPadding = 1;
    final int lastItem = initialLoaderPadding + this.results.items.size();
    final boolean showMainLoader = (loading && results != null && !results.items.isEmpty()) || showLoader;
    // For example, 10 results while loading gives 1 + 10 + 1 = 12 rows; no results and not loading
    // gives 1 row, or 2 with showLoader, all bound as empty rows.
    return lastItem + (showMainLoader ? 1 : 0);
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    /** initialize the view holder based on the view type **/
    switch (viewType) {
      case 1:
        final View titleView = inflater.inflate(R.layout.view_search_result_title, parent, false);
        return new SearchResultTitleViewHolder(titleView);
      case 2:
        final View result = inflater.inflate(R.layout.listitem_contentpicker_search, parent, false);
        return new SearchResultViewHolder(result);
      case 3:
        final View empty = inflater.inflate(R.layout.view_search_results_empty, parent, false);
        return new EmptySearchResultViewHolder(empty);
      case 4:
        final View loader = inflater.inflate(R.layout.view_search_result_loader_with_text, parent, false);
        return new SearchResultLoadingViewHolder(loader, loaderListener);
    }
    // Any view type other than 1 to 4 yields no holder; getItemViewType produces only those four.
    return null;
  }

  @Override
  public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    if (holder instanceof SearchResultTitleViewHolder) {
      final SearchResultTitleViewHolder titleVh = (SearchResultTitleViewHolder) holder;
      // Listeners are reassigned on every bind, so a recycled title holder always carries the
      // current ones.
      titleVh.queryListener = titleCallback;
      titleVh.offlineListener = titleListener;
      titleVh.poorConnectionListener = titleClickListener;

      // While loading, the title ignores the results and the settings and returns early.
      if (loading) {
        /** display the progress bar and the loading text, hide the caption **/
        titleVh.textViewTitle.setText(R.string.searching_progress);
        ViewUtils.setVisibilityAll(0, titleVh.progressBarLoading);
        final View caption = titleVh.caption;
        if (caption != null && caption.getVisibility() != View.GONE) {
          caption.setVisibility(View.GONE);
        }
        // The row has no click action while loading.
        titleVh.itemView.setOnClickListener(null);
        return;
      }
      /** display the title **/
      titleVh.showTitle(results == null ? 0 : results.getTotalCount(), searchQuery);
      final MainApplication app = MainApplication.getInstance();
      Object settingsSource;
      UserSettingsPrefs settings;
      try {
        /** the settings class is created and queried by reflection **/
        try {
          // Created with the application context on every title bind that is not loading.
          settingsSource = ((Class) ReflectiveLoader.resolve(11, '\0', 4)).getDeclaredConstructor(Context.class)
              .newInstance(new Object[]{app});
        } catch (Throwable e) {
          // Reflective calls wrap the target's exception, so its cause is rethrown to surface the
          // real error, and the wrapper itself only when there is no cause.
          final Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
        try {
          settings = (UserSettingsPrefs) ((Class) ReflectiveLoader.resolve(11, '\0', 4)).getMethod("\u02ca", null)
              .invoke(settingsSource, null);
        } catch (Throwable e) {
          final Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
      } catch (Throwable thrown) {
        // rethrow lets the caught Throwable propagate unchanged without being declared or wrapped.
        throw rethrow(thrown);
      }
      // With online search turned off, no caption is shown whatever the results.
      if (!settings.isOnlineSearchEnabled()) {
        final View caption = titleVh.caption;
        if (caption != null && caption.getVisibility() != View.GONE) {
          caption.setVisibility(View.GONE);
        }
        titleVh.itemView.setOnClickListener(null);
        return;
      }
      /** show the alternative query if the results have one **/
      if (results instanceof SearchResultPage) {
        final SearchResultPage pageResults = (SearchResultPage) results;
        // count travels with the alternative query; zero means there is none, so the caption is
        // hidden instead.
        final boolean hasAlternativeQuery = pageResults.count > 0;
        if (hasAlternativeQuery) {
          titleVh.showAlternativeQuery(pageResults.query, pageResults.count);
          return;
        }
        final View caption = titleVh.caption;
        if (caption != null && caption.getVisibility() != View.GONE) {
          caption.setVisibility(View.GONE);
        }
        titleVh.itemView.setOnClickListener(null);
        return;
      }

      if (results != null && !results.items.isEmpty()) {
        // For a non-page result set with items, true picks the poor-connection caption and false
        // the offline caption.
        if (expanded) {
          titleVh.showPoorConnection();
        } else {
          titleVh.showOffline();
        }
        return;
      }
      final View caption = titleVh.caption;
      if (caption != null && caption.getVisibility() != View.GONE) {
        caption.setVisibility(View.GONE);
      }
      titleVh.itemView.setOnClickListener(null);
      return;
    } else if (holder instanceof EmptySearchResultViewHolder) {
      final EmptySearchResultViewHolder emptyVh = (EmptySearchResultViewHolder) holder;
      /** display the alternative query bubble **/
      if (results instanceof SearchResultPage && ((SearchResultPage) results).count > 0) {
        final SearchResultPage pageResults = (SearchResultPage) results;
        // The bubble gets both the original and the alternative query, plus titleCallback.
        emptyVh.bindAlternativeQuery(searchQuery, pageResults.query, pageResults.count, titleCallback);
        return;
      }
      // Without an alternative query the bubble is hidden and a plain no-results message for
      // searchQuery is shown.
      emptyVh.tvSearchAlternative.setVisibility(View.GONE);
      emptyVh.bindResultMessage(searchQuery);
      return;
    } else if (holder instanceof SearchResultViewHolder) {
      final SearchResultViewHolder resultVh = (SearchResultViewHolder) holder;
      /** reduce one because the first item is the title **/
      final SearchResult searchResult = results.items.get(position - 1);

      // Assigned on every bind so a recycled holder carries the current listeners and result.
      resultVh.clickListener = footerListener;
      resultVh.menuListener = listener;
      resultVh.searchResult = searchResult;
      // A blank query gives no words; otherwise it splits on runs of whitespace, so "red  car"
      // becomes ["red", "car"], which tag binding receives.
      final String[] queryWords = !TextHelper.isEmpty((CharSequence) searchQuery) ? searchQuery.split("\\s+") : new String[0];
      final SpannableStringBuilder styledName = searchResult.styledName;
      // Prefers the styled name and falls back to the display name when it is empty.
      final CharSequence title = TextHelper.isEmpty(styledName) ? searchResult.getDisplayName() : styledName;
      resultVh.textViewSearchTitle.setText(title, TextView.BufferType.SPANNABLE);
      // Null tag lists on either side are replaced with empty ones before the check.
      if (SearchResultViewHolder.hasNoFilters(searchResult.tagNames == null ? new ArrayList<String>() : searchResult.tagNames,
          tags == null ? new ArrayList<Tag>() : tags)) {
        final View layoutTags = resultVh.layoutTags;
        // Visibility is changed only when it differs, and a missing view is tolerated; the same
        // pattern repeats for the snippet and the more button.
        if (layoutTags != null && layoutTags.getVisibility() != View.GONE) {
          layoutTags.setVisibility(View.GONE);
        }
      } else {
        final View layoutTags = resultVh.layoutTags;
        if (layoutTags != null && layoutTags.getVisibility() != View.VISIBLE) {
          layoutTags.setVisibility(View.VISIBLE);
        }
        TagViews.bindTags(resultVh.layoutTags, searchResult, queryWords, tags);
      }
      if (TextHelper.isEmpty(searchResult.description)) {
        final View snippet = resultVh.snippet;
        if (snippet != null && snippet.getVisibility() != View.GONE) {
          snippet.setVisibility(View.GONE);
        }
      } else {
        final View snippet = resultVh.snippet;
        if (snippet != null && snippet.getVisibility() != View.VISIBLE) {
          snippet.setVisibility(View.VISIBLE);
        }
        resultVh.snippet.setText(searchResult.description, TextView.BufferType.SPANNABLE);
      }
      resultVh.imageViewSearch.setSearchResult(searchResult);
      // Collections and albums get no overflow button; every other result shows it.
      if (SearchResultViewHolder.isCollectionOrAlbum(searchResult)) {
        final View ibMore = resultVh.ibMore;
        if (ibMore != null && ibMore.getVisibility() != View.GONE) {
          ibMore.setVisibility(View.GONE);
        }
        return;
      }
      final View ibMore = resultVh.ibMore;
      if (ibMore != null && ibMore.getVisibility() != View.VISIBLE) {
        ibMore.setVisibility(View.VISIBLE);
      }
    } else if (holder instanceof SearchResultLoadingViewHolder) {
      final SearchResultLoadingViewHolder loaderVh = (SearchResultLoadingViewHolder) holder;
      // Loading shows progress; otherwise showLoader means the load ended and a retry is offered.
      if (loading) {
        loaderVh.showLoading();
      } else if (showLoader) {
        loaderVh.showRetry();
      }
    }
  }

  /**
   * The cast to T is erased at runtime, so any Throwable, checked or not, leaves a method that
   * does not declare it; the return type only lets callers write throw.
   */
  private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
    throw (T) thrown;
  }
}
