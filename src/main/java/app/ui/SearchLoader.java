/*
 * Runs searches on the loader's background thread, online through a request builder when online
 * search is enabled and a network is up, otherwise against a local searcher, and falls back to
 * local results when an online search is cancelled. updateFilters records query, file types, tags
 * and options and restarts from the first page on any change, while restartSearch continues after
 * the results already cached. A remote page loaded after an offset is appended to the cached
 * results, and the set it replaces has its items cleared. The lifecycle callbacks redeliver the
 * cache, trigger loads, cancel, and wipe the cache on reset.
 */
package app.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evleno.search.apis.OfflineResultsShowingEvent;
import com.evleno.search.exceptions.SearchCancelledException;
import com.evleno.search.exceptions.SearchConnectionChangedException;
import com.evleno.search.models.FileType;
import com.evleno.search.models.SearchOption;
import com.evleno.search.models.Tag;

import java.util.ArrayList;
import java.util.List;

public final class SearchLoader extends AsyncLoader {
  /**
   * Count of results already held; 0 means a fresh search, otherwise it is the online request
   * offset and makes a delivered remote page append.
   */
  private int loadedCount;
  private SearchResults cachedResults;
  private ForceLoadContentObserver observer = new ForceLoadContentObserver();
  private CharSequence queryText = "";
  private List<FileType> fileTypes = new ArrayList<>();
  private List<Tag> tags = new ArrayList<>();
  private List<SearchOption> searchOptions = new ArrayList<>();
  public boolean includeShared;
  public boolean filtersEnabled;
  public SearchBuilder source;
  public int limit;

  public SearchLoader(final Context context) {
    super(context);
  }

  /**
   * Updates all filters and restarts the search if necessary.
   */
  public final boolean updateFilters(final List<FileType> fileTypes, final List<Tag> tags, final List<SearchOption> searchOptions, final CharSequence queryText, final boolean forceSearch) {
    final boolean fileTypesChanged;
    // A null list counts as a change and is stored as null.
    if (fileTypes != null && fileTypes.equals(this.fileTypes)) {
      fileTypesChanged = false;
    } else {
      this.fileTypes = fileTypes;
      fileTypesChanged = true;
    }
    final boolean queryChanged;
    // When unchanged, the previously stored text is kept.
    if (!TextHelper.contentEquals(this.queryText, queryText)) {
      this.queryText = queryText;
      queryChanged = true;
    } else {
      queryChanged = false;
    }
    /** non-short-circuit, so the tags are always updated **/
    final boolean dirty = fileTypesChanged | queryChanged | updateTags(tags)
        | (!TextHelper.isEmpty(queryText) && updateSearchOptions(searchOptions));

    // Options count only with a non-empty query; with an empty one they are neither compared nor
    // stored. Unchanged filters with forceSearch true still reload but return false.
    if (dirty || forceSearch) {
      // Back to the first page, so an online request gets offset 0 and delivery replaces the
      // cache.
      loadedCount = 0;
      forceLoad();
    }
    return dirty;
  }

  private boolean updateTags(final List<Tag> tags) {
    if (tags == null || !tags.equals(this.tags)) {
      // A null argument is reported as a change but keeps the current list; updateSearchOptions
      // does the same.
      if (this.tags == null) this.tags = new ArrayList<>();
      if (tags != null) this.tags = tags;
      return true;
    }
    return false;
  }

  private boolean updateSearchOptions(final List<SearchOption> searchOptions) {
    if (searchOptions == null || !searchOptions.equals(this.searchOptions)) {
      if (this.searchOptions == null) this.searchOptions = new ArrayList<>();
      if (searchOptions != null) this.searchOptions = searchOptions;
      return true;
    }
    return false;
  }

  /**
   * Continues the search after the results loaded so far and restarts the loader.
   *
   * @throws SearchConnectionChangedException Thrown if the cached results came from a remote
   *                                          search while no connection is available.
   */
  public final void restartSearch()
      throws SearchConnectionChangedException {
    // With nothing cached, an empty holder gives a continuation offset of 0.
    if (cachedResults == null) {
      cachedResults = new SearchResults();
    }
    // Continuing a remote result set needs a network; a local set can be continued offline.
    if (cachedResults.isRemote()) {
      final NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
          .getActiveNetworkInfo();
      if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
        throw new SearchConnectionChangedException();
      }
    }

    // For example, with 20 cached results the next online request starts at offset 20 and its page
    // is appended after them.
    loadedCount = cachedResults.items.size();
    forceLoad();
  }

  /**
   * Runs on the loader's background thread; synchronized so overlapping loads do not interleave
   * their use of source and the cache.
   */
  private synchronized SearchResults loadResults() {
    // With filters enabled, an empty query loads nothing and delivers null.
    if (filtersEnabled && TextHelper.isEmpty(queryText)) return null;

    final Context appContext = context;
    Object settingsSource;
    UserSettingsPrefs settings;
    try {
      /** the settings class is created and queried by reflection **/
      try {
        settingsSource = ((Class) ReflectiveLoader.resolve(11, '\0', 4)).getDeclaredConstructor(Context.class)
            .newInstance(new Object[]{appContext});
      } catch (Throwable e) {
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
      throw rethrow(thrown);
    }

    boolean online = false;
    // Online only when the setting allows it and a network is connected or connecting.
    if (settings.isOnlineSearchEnabled()) {
      final NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
          .getActiveNetworkInfo();
      online = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    if (online) {
      source = new SearchRequestBuilder(loadedCount);
    } else {
      source = new LocalSearcher(context);
      // Posts false here, and true below when a cancelled online search is replaced by local
      // results.
      EventBus.getDefault().post(new OfflineResultsShowingEvent(false));
    }
    try {
      return runSearch();
    } catch (SearchCancelledException e) {
      EventBus.getDefault().post(new OfflineResultsShowingEvent(true));
      final SearchResults result = loadOfflineResults();
      // If the local search is cancelled as well, the results cached before are delivered again.
      return result != null ? result : cachedResults;
    }
  }

  private SearchResults loadOfflineResults() {
    try {
      source = new LocalSearcher(context);
      return runSearch();
    } catch (SearchCancelledException e) {
      Logger.verbose("SearchLoader", "Can't perform offline search", e);
      return null;
    }
  }

  private SearchResults runSearch() throws SearchCancelledException {
    boolean isExactPhrase = false, isTitleOnly = false;
    for (final SearchOption searchOption : searchOptions) {
      // Only these two option keys change the query; any other option is ignored.
      if (TextHelper.contentEquals(searchOption.key, "exact_phrase")) isExactPhrase = true;
      else if (TextHelper.contentEquals(searchOption.key, "title_only")) isTitleOnly = true;
    }
    // Each setter returns the builder, so one chain configures the search and build() runs it,
    // which may throw SearchCancelledException.
    return source.setShareableOnly(includeShared)
        .setDefaultFileTypes(filtersEnabled).setTags(tags)
        .setFileTypes(fileTypes).setTitleOnly(isTitleOnly)
        .setExactPhrase(isExactPhrase).setQuery(queryText)
        .setOffset(limit).build();
  }

  public final boolean hasMoreResults() {
    // True before anything is cached; for example 20 of 45 loaded gives true and 45 of 45 gives
    // false.
    return cachedResults == null || cachedResults.items.size() < cachedResults.getTotalCount();
  }

  private void deliverResults(final SearchResults data) {
    // After a reset the new data is not delivered and its items are cleared.
    if (isReset() && data != null) {
      /* The loader is reset, so we should not deliver any data.
       * However: we also don't want data to leak, so clear it proactively. */
      if (data != null) data.items.clear();
      return;
    }

    final SearchResults oldValue = cachedResults;

    // Only a remote page loaded after an offset is merged, so 20 cached plus 20 new become 40 in
    // data; local results and first pages replace the cache.
    if (data != null && data.isRemote() && loadedCount != 0) {
      /** a further page: keep the results loaded so far in front **/
      data.items.addAll(0, cachedResults.items);
    } else {
      cachedResults = data;
    }

    // Handed to the registered listener only while started; the cache is updated either way.
    if (isStarted())
      super.deliverResult(data);
    cachedResults = data;

    // Once replaced, the previous set's items are cleared, so a listener must not keep using an
    // old result list; an appended page already holds its own copies.
    if (oldValue != null && !oldValue.equals(cachedResults) && oldValue != null) { oldValue.items.clear(); }
  }

  @Override
  protected final void onStartLoading() {
    // Redelivers any cached results at once, then loads only if content changed or nothing is
    // cached.
    if (cachedResults != null) { deliverResults(cachedResults); }

    final boolean takeContentChanged = takeContentChanged();

    if (takeContentChanged || cachedResults == null) {
      forceLoad(); // need to load, because we're not up to date.
    }
  }

  @Override
  protected final void onStopLoading() {
    cancelLoad();
  }

  @Override
  protected final void onReset() {
    super.onReset();

    cancelLoad();

    /* Clean up the observer. */
    context.getContentResolver().unregisterContentObserver(observer);

    // Clearing the items empties the set for anyone still holding it, and loadedCount returns to 0
    // so the next load is a fresh search.
    if (cachedResults != null) {
      cachedResults.items.clear();
    }

    cachedResults = null;
    loadedCount = 0;
  }

  @Override
  public final void deliverResult(final Object data) {
    // Routes the framework's delivery through the merging logic; data must be a SearchResults or
    // null.
    this.deliverResults((SearchResults) data);
  }

  @Override
  public final Object loadInBackground() {
    return this.loadResults();
  }

  private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
    throw (T) thrown;
  }
}
