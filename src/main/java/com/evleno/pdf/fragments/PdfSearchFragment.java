/*
 * Shows a dialog that lists the PDF's bookmarks until a search is submitted, then switches the
 * same list to per-page match counts that a TextSearcher reports back through onResultFound.
 * Typing toggles a clear icon inside the text field, and tapping that icon cancels the search and
 * puts the bookmark list back. Tapping a row sends a go-to action through the callback and closes
 * the dialog. The host assigns documentHolder, callback and resultFormatter; documentHolder has to
 * be set before onCreate for bookmarks to appear, and before any search is submitted.
 */
package com.evleno.pdf.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Action;
import com.pdftron.pdf.Bookmark;
import com.pdftron.pdf.Destination;
import com.evleno.R;

import app.ui.TextSearcher;
import app.ui.ToolActionListener;
import app.ui.BookmarkAdapter;
import app.ui.SearchResultAdapter;
import app.ui.Logger;
import app.ui.DrawableClickEditText;
import app.ui.ThemeTinter;
import app.ui.BookmarkRowView;
import app.ui.DrawableLoader;
import app.ui.PdfDocument;
import app.ui.ImageLoader;
import app.ui.AppDialogFragment;

public class PdfSearchFragment extends AppDialogFragment implements AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, BookmarkRowView.BookmarkClickListener, TextSearcher.SearchListener,
        DrawableClickEditText.OnRightDrawableClickedListener, TextWatcher {

    /**
     * Bound by ButterKnife in onCreateView, so these views are only usable between onCreateView
     * and unbinding.
     */
    @BindView(R.id.listview_search) ListView listView;
    @BindView(R.id.edittext_search) DrawableClickEditText editText;
    @BindView(R.id.progressbar_search) ProgressBar progressBarSearch;
    public TextSearcher searcher;
    public ToolActionListener callback;
    /**
     * Read in onCreate to fill the bookmark list and in every search and page jump, where it is
     * used without a null check.
     */
    public PdfDocument documentHolder;
    public ImageLoader resultFormatter;
    private SearchResultAdapter searchAdapter;
    private BookmarkAdapter bookmarkAdapter;
    /**
     * Tinted once in onCreate and then reused each time the text becomes non-empty.
     */
    private Drawable clearIcon;

    // Zero-based page whose search results are shown, or -1 for every page
    public int expectedPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookmarkAdapter = new BookmarkAdapter(getActivity());
        clearIcon = DrawableLoader.getDrawable(getContext(), R.drawable.ic_clear_white_24dp);
        ThemeTinter.tintDrawableWithColor(clearIcon, DrawableLoader.getColor(getContext(), R.color.evleno_icon_primary));
        searcher = new TextSearcher(this);
        // If the holder is assigned only after onCreate, the bookmark list stays empty until a
        // bookmark is toggled.
        if (documentHolder != null) {
            bookmarkAdapter.setBookmarks(this, documentHolder.getFirstBookmark());
        }
        setStyle(1, R.style.Evleno_Theme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_pdf_search, container, false);
        ButterKnife.bind(this, result);
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A recreated view keeps showing search results if a search adapter already exists,
        // instead of falling back to bookmarks.
        if (searchAdapter != null) listView.setAdapter(searchAdapter);
        else listView.setAdapter(bookmarkAdapter);
        editText.setOnRightDrawableClickedListener(this);
        editText.setOnEditorActionListener(this);
        editText.addTextChangedListener(this);
        updateClearButton();
        editText.requestFocus();
        return result;
    }

    /**
     * Index 2 of the compound drawables is the right-hand one, which DrawableClickEditText reports
     * clicks on. The early returns skip re-setting the drawables when the icon already matches the
     * text state, so the left, top and bottom drawables are passed back unchanged.
     */
    private void updateClearButton() {
        Drawable[] compoundDrawables = editText.getCompoundDrawables();
        if (TextUtils.isEmpty(editText.getText())) {
            if (compoundDrawables[2] == null) return;
            compoundDrawables[2] = null;
        } else {
            if (compoundDrawables[2] != null) return;
            compoundDrawables[2] = clearIcon;
        }
        editText.setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            // An unspecified action id is also accepted, which covers the Enter key on a hardware
            // keyboard as well as the IME search button.
            case EditorInfo.IME_ACTION_UNSPECIFIED:
            case EditorInfo.IME_ACTION_SEARCH:
                String term = v.getText().toString();
                // The adapter is only reset and the progress bar only shown when the searcher
                // accepts the term; the keyboard is hidden and the event consumed either way.
                if (searcher.startSearch(documentHolder.pdfDoc, term)) {

                    // Reset or create the results adapter
                    if (searchAdapter != null) {
                        // Reusing the adapter keeps the same resultFormatter and prefix but drops
                        // counts left over from the previous term.
                        searchAdapter.matchCounts.clear();
                        searchAdapter.notifyDataSetChanged();
                    } else {
                        searchAdapter = new SearchResultAdapter(getActivity(), documentHolder.prefix, resultFormatter);
                    }
                    listView.setAdapter(searchAdapter);

                    // Display progressbar
                    if (progressBarSearch != null && progressBarSearch.getVisibility() != View.VISIBLE)
                        progressBarSearch.setVisibility(View.VISIBLE);
                }
                if (v != null) {
                    // Hide soft input
                    Context context = v.getContext();
                    IBinder windowToken = v.getWindowToken();
                    if (context != null && windowToken != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public final boolean onClick(DrawableClickEditText editText) {
        // Hide progressbar
        if (progressBarSearch != null && progressBarSearch.getVisibility() != View.GONE)
            progressBarSearch.setVisibility(View.GONE);

        // Cancelling first makes any result still arriving fail the cancelled check in
        // onResultFound, so it cannot repopulate the cleared counts.
        searcher.cancelSearch();

        if (callback != null) callback.clearSelection();

        // Return to bookmark adapter
        if (searchAdapter != null) {
            searchAdapter.matchCounts.clear();
            searchAdapter.notifyDataSetChanged();
        }
        listView.setAdapter(bookmarkAdapter);

        // Hide soft input
        Context context = editText.getContext();
        IBinder windowToken = editText.getWindowToken();
        if (context != null && windowToken != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Clearing the text fires afterTextChanged, which removes the clear icon again.
        this.editText.setText("");
        return true;
    }

    @Override
    public final void onSearchFinished() {
        if (progressBarSearch != null && progressBarSearch.getVisibility() != View.GONE)
            progressBarSearch.setVisibility(View.GONE);
    }

    @Override
    public final void onResultFound(TextSearcher.SearchPageResult page) {
        // Pages without matches and results from a cancelled task are dropped. pageNumber is
        // one-based while expectedPage is zero-based; for example, expectedPage 2 accepts only
        // results with pageNumber 3, and -1 accepts all pages.
        if (page.matchCount > 0 && searcher.searchTask != null && !searcher.searchTask.cancelled
                && (expectedPage == -1 || expectedPage == page.pageNumber - 1)) {
            // Counts are keyed by the one-based page number, and that key is what onItemClick
            // later receives as the row item.
            searchAdapter.matchCounts.put(page.pageNumber, page.matchCount);
            searchAdapter.notifyDataSetChanged();
            if (callback != null) callback.setToolMode(page.pageNumber - 1);
        }
    }

    /**
     * Only valid GoTo actions are forwarded. It returns true when the action was forwarded, or
     * when it was a GoTo but no callback is set, and false for any other action type or a PDFNet
     * error.
     */
    private boolean executeBookmarkAction(Bookmark bookmark) {
        try {
            if (bookmark.getAction().isValid() && bookmark.getAction().getType() == Action.e_GoTo) {
                if (callback != null) callback.handleAction(bookmark.getAction());
                return true;
            }
        } catch (PDFNetException exception) {
            Logger.warning("PdfSearchFragment", "Can't execute bookmark action", exception);
        }
        return false;
    }

    @Override
    public final boolean onBookmarkToggled(BookmarkRowView group) {
        // group.position indexes the adapter's flattened list, which holds only the currently
        // visible rows.
        Object o = bookmarkAdapter.bookmarks.get(group.position);
        if (o instanceof Bookmark) {
            try {
                if (((Bookmark) o).hasChildren()) {
                    ((Bookmark) o).setOpen(!((Bookmark) o).isOpen());
                    // The list is rebuilt from the first bookmark so that the children of the
                    // toggled entry appear or disappear. Only a bookmark that has children counts
                    // as handled.
                    bookmarkAdapter.setBookmarks(this, documentHolder.getFirstBookmark());
                    return true;
                }
            } catch (PDFNetException e) {
                Logger.warning("PdfSearchFragment", "Can't execute action related to bookmark", e);
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object o = parent.getAdapter().getItem(position);
        // An Integer row comes from the search adapter and is the one-based page number passed to
        // getPage. The dialog closes only if a callback exists and the jump succeeds.
        if (o instanceof Integer) {
            int pageNum = (Integer) o;
            if (callback != null) {
                try {
                    callback.handleAction(Action.createGoto(Destination.createFit(documentHolder.pdfDoc.getPage(pageNum))));
                    dismiss();
                } catch (PDFNetException e) {
                    Logger.warning("PdfSearchFragment", "Unable to go to a specific page", e);
                }
            }
        } else if (o instanceof Bookmark) {
            executeBookmarkAction((Bookmark) o);
            // The dialog closes even when the bookmark's action was not forwarded.
            dismiss();
        }
    }
}
