/*
 * Search text field that debounces typing into loader queries and shows the results in its
 * drop-down. Each filter request from the text view is posted to filterHandler with a delay and
 * replaces any pending one; when it fires, the query is stored on adapter and passed to
 * searchLoader.updateFilters. Pressing search or Enter hides the keyboard and submits the text at
 * once. SearchLoaderCallbacks puts finished results into adapter, and the listener fields are told
 * of text changes, the start and end of loading, and picked items.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.evleno.R;
import com.evleno.content.picker.model.ContentPickerItem;

public class SearchAutoCompleteView extends BaseAutoCompleteTextView {
    /**
     * Debounce delay in milliseconds between the last keystroke and the search; it is 200 unless
     * setSearchDelay changes it.
     */
    private int searchDelay;
    public AutocompleteAdapter adapter;
    /**
     * Created in the constructor with the looper of the constructing thread, so queued searches
     * run on that thread.
     */
    public final Handler filterHandler;

    public ItemSelectedListener itemSelectedListener;
    public TextChangeListener textChangeListener;
    public LoadingListener loadingListener;
    /**
     * While this is null, both the debounced search and the submitted search are skipped.
     */
    public SearchLoader searchLoader;
    public interface ItemSelectedListener {
        void onItemSelected(ContentPickerItem item);
    }

    public interface LoadingListener {
        void onLoadingStarted();
        void onLoadingFinished();
    }

    public interface TextChangeListener {
        void onTextChanged();
    }

    public SearchAutoCompleteView(Context context) {
        this(context, null);
    }

    public SearchAutoCompleteView(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public SearchAutoCompleteView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final SearchAutoCompleteView searchView = this;

        filterHandler = new Handler() {
            @Override
            public final void handleMessage(final Message message) {
                // A pending message that fires before a loader is attached is dropped, not
                // retried.
                if (searchView.searchLoader == null) {
                    return;
                }

                final CharSequence query = (CharSequence) message.obj;

                if (searchView.textChangeListener != null) {
                    searchView.textChangeListener.onTextChanged();
                }
                // The query is kept on the adapter before the loader runs; the item listener sets
                // it back to null after a pick.
                searchView.adapter.query = query;
                searchView.searchLoader.updateFilters(null, null, null, query, true);

                if (searchView.loadingListener != null) {
                    searchView.loadingListener.onLoadingStarted();
                }
            }
        };

        setHint(R.string.search);
        setHintTextColor(DrawableLoader.resolveColor(getContext(), R.color.evleno_text_subtle));
        setBackground(null);

        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, final int id, final KeyEvent keyEvent) {
                // Reacts to the IME search action or to any key event carrying the Enter key code,
                // without checking the key action, and consumes the event.
                if (id == EditorInfo.IME_ACTION_SEARCH
                    || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm;
                    View inputView = searchView;
                    // The keyboard is only hidden while the view is attached to a window and so
                    // has a token.
                    if(inputView != null && inputView.getContext() != null && inputView.getWindowToken() != null){
                        imm = (InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // Nothing is searched while no searchLoader is attached.
                    if (searchView.searchLoader != null) {
                        // Submits the current text at once, bypassing the delay; a delayed message
                        // still queued from typing is not removed here and runs its own query when
                        // it fires.
                        searchView.searchLoader.updateFilters(null, null, null, searchView.getText().toString(), true);
                    }
                    return true;
                }
                return false;
            }
        });

        this.adapter = new AutocompleteAdapter();
        setAdapter(adapter);
        // performFiltering reads this on every call, so a later setSearchDelay takes effect from
        // the next keystroke.
        this.searchDelay = 200;
    }

    public void setLoadingListener(final LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setSearchDelay(final int delay) {
        this.searchDelay = delay;
    }

    @Override
    protected void performFiltering(final CharSequence text, final int keyCode) {
        // Removing the pending message first means only the last text typed within searchDelay is
        // searched: three letters typed 100 ms apart with the 200 ms default run one search, 200
        // ms after the third.
        filterHandler.removeMessages(9);
        filterHandler.sendMessageDelayed(filterHandler.obtainMessage(9, text), searchDelay);
    }

    /**
     * Loader callbacks that feed search results into the adapter of the view they were created
     * from.
     */
    public final class SearchLoaderCallbacks implements LoaderManager.LoaderCallbacks<SearchResults> {
        private SearchAutoCompleteView searchView;

        public SearchLoaderCallbacks() {
            this.searchView = SearchAutoCompleteView.this;
        }

        @Override
        public final Loader<SearchResults> onCreateLoader(final int id, final Bundle args) {
            // Each new loader has filters on, includes shared content and returns at most 15
            // results.
            final SearchLoader loader = new SearchLoader(searchView.getContext());
            loader.filtersEnabled = true;
            loader.includeShared = true;
            loader.limit = 15;
            return loader;
        }

        @Override
        public final void onLoadFinished(final Loader<SearchResults> loader, final SearchResults data) {
            final SearchResults results = data;
            final AutocompleteAdapter adapter = searchView.adapter;

            // A null result becomes an empty SearchResults, so the adapter never holds null after
            // a load.
            if (results == null) {
                adapter.results = new SearchResults();
            } else {
                adapter.results = results;
            }
            // Loading is cleared before notifying, so views rebuilt by notifyDataSetChanged see
            // the finished state.
            adapter.loading = false;
            adapter.notifyDataSetChanged();

            if (searchView.loadingListener != null) {
                searchView.loadingListener.onLoadingFinished();
            }
        }

        @Override
        public final void onLoaderReset(final Loader<SearchResults> loader) {
            // On reset the adapter is emptied just as for a null result, but loadingListener is
            // not told that loading finished.
            final AutocompleteAdapter adapter = searchView.adapter;
            adapter.results = new SearchResults();
            adapter.loading = false;
            adapter.notifyDataSetChanged();
        }
    }
}
