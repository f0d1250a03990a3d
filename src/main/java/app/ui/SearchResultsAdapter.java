/*
 * Shows content picker search results as a list. Row 0 is a title, the results follow from row 1,
 * and an optional footer row comes after them to show loading or retry. When there are no results
 * and no search is running, the empty-state type is used instead. Row positions are shifted by one
 * against the base item list, both in getItem and in notifyContainerChanged. setResults replaces
 * the base items and the results object together. setSearching and setLoadingVisible refresh the
 * title row and the last row. When no search is running, the title's caption depends on a settings
 * object obtained through a reflectively built provider.
 */
package app.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evleno.R;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.picker.viewholders.AssetContainerViewHolder;
import com.evleno.content.picker.viewholders.ContentPickerSearchResultViewHolder;
import com.evleno.search.adapters.viewholders.EmptySearchResultViewHolder;
import com.evleno.search.adapters.viewholders.SearchResultLoadingViewHolder;
import com.evleno.search.adapters.viewholders.SearchResultTitleViewHolder;
import com.evleno.search.models.SearchResult;

import java.util.ArrayList;

public final class SearchResultsAdapter extends AssetContainerAdapter {
    /**
     * These public flags and the query are read during binding. They can be set directly or, for
     * searching, through setSearching.
     */
    public boolean searching;
    public boolean showEmptyState;
    public String query;
    private SearchResults results = new SearchResults();
    /**
     * Together with searching and non-empty results, this flag decides whether a footer row
     * exists.
     */
    private boolean loadingVisible;
    public SearchResultTitleViewHolder.OfflineListener titleCallback;
    public SearchResultLoadingViewHolder.RetryListener loadingCallback;
    public SearchResultTitleViewHolder.PoorConnectionListener titleListener;
    public SearchResultTitleViewHolder.QueryListener resultListener;

    public SearchResultsAdapter(ContentPickerListener selectionManager, AssetContainerViewHolder.AssetContainerListener assetListener) {
        super(selectionManager, assetListener);
    }

    @Override
    public final Object getItem(int position) {
        // Position 0 is the title row, which has no item.
        if (position == 0) return null;
        // If results are null or empty and loadingVisible is set, the rows are only the title and
        // the footer, and neither has an item.
        if ((results == null || results.items.isEmpty()) && shouldShowFooter()) return null;
        // The footer sits just past the results, e.g. with 5 results it is at position 6.
        if (shouldShowFooter() && position == results.items.size() + 1) return null;
        // Removes the title offset, so position 3 maps to base item 2.
        int _p = position - 1;
        return (SearchResult) super.getItem(_p);
    }

    @Override
    public final void bindItem(RecyclerView.ViewHolder holder, Object item, int position) {
        SearchResult result = (SearchResult) item;
        if (holder instanceof SearchResultTitleViewHolder) {
            SearchResultTitleViewHolder thv = (SearchResultTitleViewHolder) holder;
            thv.queryListener = resultListener;
            thv.offlineListener = titleCallback;
            thv.poorConnectionListener = titleListener;
            // While a search runs, the title shows progress text and a spinner, hides its caption
            // and stops being clickable.
            if (searching) {
                thv.textViewTitle.setText(R.string.searching_progress);
                ViewUtils.setVisibilityAll(View.VISIBLE, thv.progressBarLoading);
                View caption = thv.caption;
                if (caption != null && caption.getVisibility() != View.GONE) {
                    caption.setVisibility(View.GONE);
                }
                thv.itemView.setOnClickListener(null);
            } else {
                // A null results object shows a total of 0.
                thv.showTitle(results != null ? results.getTotalCount() : 0, query);
                MainApplication app = MainApplication.getInstance();
                Object provider;
                try {
                    Object[] args = {app};
                    // The provider is built through the resolved class's Context constructor with
                    // the application. Any failure is unwrapped to its cause, if there is one, and
                    // rethrown unchecked.
                    provider = ((Class) ReflectiveLoader.resolve(11, '\0', 4)).getDeclaredConstructor(Context.class).newInstance(args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw sneakyThrow(cause);
                    }
                    throw sneakyThrow(e);
                }
                UserSettingsPrefs settings;
                try {
                    // The settings come from a no-argument method on the same resolved class,
                    // called on that provider.
                    settings = (UserSettingsPrefs) ((Class) ReflectiveLoader.resolve(11, '\0', 4)).getMethod("\u02ca", null).invoke(provider, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw sneakyThrow(cause);
                    }
                    throw sneakyThrow(e);
                }
                // Captions are only shown when online search is enabled in the settings; otherwise
                // the caption is hidden and the title is not clickable.
                if (settings.isOnlineSearchEnabled()) {
                    if (results instanceof SearchResultPage) {
                        SearchResultPage page = (SearchResultPage) results;
                        // A SearchResultPage with a positive count offers its alternative query
                        // together with that count.
                        boolean showAlternative = page.count > 0;
                        if (showAlternative) {
                            thv.showAlternativeQuery(page.query, page.count);
                        } else {
                            View caption = thv.caption;
                            if (caption != null && caption.getVisibility() != View.GONE) {
                                caption.setVisibility(View.GONE);
                            }
                            thv.itemView.setOnClickListener(null);
                        }
                    } else {
                        // For plain results, a non-empty list shows the poor-connection caption
                        // when showEmptyState is set and the offline caption otherwise. An empty
                        // list hides the caption.
                        boolean isEmpty = results == null || results.items.isEmpty();
                        if (!isEmpty) {
                            if (showEmptyState) {
                                thv.showPoorConnection();
                            } else {
                                thv.showOffline();
                            }
                        } else {
                            View caption = thv.caption;
                            if (caption != null && caption.getVisibility() != View.GONE) {
                                caption.setVisibility(View.GONE);
                            }
                            thv.itemView.setOnClickListener(null);
                        }
                    }
                } else {
                    View caption = thv.caption;
                    if (caption != null && caption.getVisibility() != View.GONE) {
                        caption.setVisibility(View.GONE);
                    }
                    thv.itemView.setOnClickListener(null);
                }
            }
        } else if (holder instanceof EmptySearchResultViewHolder) {
            EmptySearchResultViewHolder emptyVh = (EmptySearchResultViewHolder) holder;
            // The empty view suggests the alternative query when a page has a positive count.
            // Otherwise it hides the suggestion and shows the plain message for the query.
            if (results instanceof SearchResultPage && ((SearchResultPage) results).count > 0) {
                SearchResultPage page = (SearchResultPage) results;
                emptyVh.bindAlternativeQuery(query, page.query, page.count, resultListener);
            } else {
                emptyVh.tvSearchAlternative.setVisibility(View.GONE);
                emptyVh.bindResultMessage(query);
            }
        } else if (holder instanceof ContentPickerSearchResultViewHolder) {
            ContentPickerSearchResultViewHolder resultHolder = (ContentPickerSearchResultViewHolder) holder;
            resultHolder.bind(picker, query, result);
        } else if (holder instanceof SearchResultLoadingViewHolder) {
            SearchResultLoadingViewHolder loader = (SearchResultLoadingViewHolder) holder;
            // The footer shows a spinner while a search runs, and a retry control only when it is
            // visible without a search running.
            if (searching) {
                loader.showLoading();
            } else if (loadingVisible) {
                loader.showRetry();
            }
        }
    }

    public final void setResults(final SearchResults newResults) {
        // A null newResults gives the base an empty list while results becomes null, which is why
        // the other methods check results for null.
        super.setItems(newResults == null ? new ArrayList() : newResults.items);
        results = newResults;
        notifyDataSetChanged();
    }

    public final void setSearching(boolean isSearching) {
        searching = isSearching;
        // The title row at position 0 is refreshed to switch between progress text and caption.
        notifyItemRangeChanged(0, 1);
        // This is the same count as getItemCount, taken after searching is updated. With 5 results
        // and a search running it is 5 + 1 + 1 = 7, so row 6, the footer, is refreshed.
        int itemCount = super.getItemCount() + ((searching && results != null && !results.items.isEmpty()) || loadingVisible ? 1 : 0) + 1;
        notifyItemRangeChanged(itemCount - 1, 1);
    }

    public final void setLoadingVisible(boolean loadingVisible) {
        this.loadingVisible = loadingVisible;
        // The last row is refreshed the same way as in setSearching; the title is left as it is.
        int itemCount = super.getItemCount() + ((searching && results != null && !results.items.isEmpty()) || loadingVisible ? 1 : 0) + 1;
        notifyItemRangeChanged(itemCount - 1, 1);
    }

    public final int getViewCount() {
        return 1;
    }

    @Override protected final void notifyContainerChanged(AssetContainer container) {
        // The +1 skips the title row, so the container at index 0 is refreshed at position 1.
        int position = items.indexOf(container) + 1;
        notifyItemRangeChanged(position, 1);
    }

    @Override
    public final boolean accepts(int position) {
        // The title (type 1) and empty-state (type 3) rows are rejected; result rows and the
        // footer are accepted.
        int type = getItemViewType(position);
        return type != 1 && type != 3;
    }

    @Override
    public final int getItemViewType(int position) {
        // This check comes first, so with no results and no search running every position reports
        // the empty-state type, including 0.
        if ((results == null || results.items.isEmpty()) && !searching)
            return 3;

        if (position == 0) return 1;
        // Type 4 is used only at index size + 1, and only when the footer condition holds.
        if (position == results.items.size() + 1 && ((searching && results != null && !results.items.isEmpty()) || loadingVisible)) return 4;
        return 2;
    }

    @Override
    public final int getItemCount() {
        // 5 results with loadingVisible set gives 5 + 1 + 1 = 7 rows.
        return super.getItemCount() + ((searching && results != null && !results.items.isEmpty()) || loadingVisible ? 1 : 0) + 1;
    }

    private boolean shouldShowFooter() {
        return (searching && results != null && !results.items.isEmpty()) || loadingVisible;
    }


    @Override
    public final RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View titleView = inflater.inflate(R.layout.view_search_result_title_content_picker, parent, false);
                return new SearchResultTitleViewHolder(titleView);
            case 2: {
                View resultView = inflater.inflate(R.layout.listitem_contentpicker_search_action, parent, false);
                return new ContentPickerSearchResultViewHolder(resultView, this);
            }
            case 3:
                View emptyView = inflater.inflate(R.layout.view_search_results_empty, parent, false);
                return new EmptySearchResultViewHolder(emptyView);
            case 4: {
                View footerView = inflater.inflate(R.layout.view_search_result_loader_with_text, parent, false);
                // The footer gets loadingCallback when it is created. The title's listeners, by
                // contrast, are reassigned on every bind.
                return new SearchResultLoadingViewHolder(footerView, this.loadingCallback);
            }
        }
        return null;
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at runtime and the original throwable
        // leaves this method unchanged. The return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
