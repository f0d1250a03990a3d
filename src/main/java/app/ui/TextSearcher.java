/*
 * Searches a PDFDoc for a query on a background AsyncTask and marks each match with a highlight
 * annotation added to its page and flattened. The task gathers matches page by page. At each page
 * boundary it writes that page's highlights and publishes a SearchPageResult, which reaches the
 * listener only when it has at least one match. startSearch cancels any running task and clears
 * annotations before starting. Cancellation is a flag the task checks between search steps.
 */
package app.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pdftron.common.PDFNetException;
import com.pdftron.common.PDFNetIterator;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.Highlights;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.Page;
import com.pdftron.pdf.Rect;
import com.pdftron.pdf.TextSearch;
import com.pdftron.pdf.TextSearchResult;
import com.pdftron.pdf.annots.Highlight;

public final class TextSearcher {
    final SearchListener listener;
    PDFDoc document;
    String query;
    public SearchTask searchTask;
    private double pageCount;

    public TextSearcher(SearchListener listener) {
        this.listener = listener;
    }

    public final boolean startSearch(PDFDoc doc, String query) {
        // A repeat of the query currently held is ignored; the query is cleared only by
        // cancelSearch, which also runs when a search finishes.
        if (this.query != null && this.query.equals(query)) {
            return false;
        }
        if (query != null && !TextUtils.isEmpty(query)) {
            if (this.searchTask != null) {
                cancelSearch();
            }
            clearPreviousResults();
            this.document = doc;
            this.query = query;
            try {
                // If this fails, pageCount keeps its previous value.
                pageCount = document.getPageCount();
            } catch (PDFNetException ignored) {

            }
            searchTask = new SearchTask();
            AsyncTaskExecutors.executeDefault(searchTask, new Void[0]);
            Logger.debug("Search", "Search started with query: " + query);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes every annotation on every page of the current document, not only search highlights,
     * while holding the document lock.
     */
    public final void clearPreviousResults() {
        if (this.document != null) {
            Logger.debug("Search", "Clearing previous search results");
            PDFNetIterator pageItr;
            boolean locked = false;
            try {
                this.document.lock();
                // Tracks whether lock succeeded, so unlock is attempted only in that case.
                locked = true;
                for (pageItr = this.document.getPageIterator(); pageItr.hasNext(); ) {
                    Page currentPage = (Page) pageItr.next();
                    int annotCount = currentPage.getNumAnnots();
                    // remove from the end so the remaining indices stay valid
                    for (int i = annotCount - 1; i >= 0; i--) {
                        currentPage.annotRemove(i);
                    }
                }
            } catch (PDFNetException e) {
                e.printStackTrace();
            } finally {
                if (locked) {
                    try {
                        this.document.unlock();
                    } catch (PDFNetException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Does not stop the task at once: it sets the task's flag, which doInBackground checks before
     * each search step and onPostExecute checks before notifying.
     */
    public final void cancelSearch() {
        if (this.searchTask != null) {
            Logger.debug("Search", "Search canceled");
            this.searchTask.cancelled = true;
            this.searchTask = null;
        }
        pageCount = 0;
        query = null;
    }


    public interface SearchListener {
        void onSearchFinished();

        void onResultFound(SearchPageResult searchPageResult);
    }

    /**
     * Per-page outcome sent to the listener: the page number reported by the search and the number
     * of matches found on that page.
     */
    public static final class SearchPageResult {
        public final int pageNumber;
        public final int matchCount;
        private final Highlights highlights;

        public SearchPageResult(int pageNumber, int matchCount, Highlights highlights) {
            this.pageNumber = pageNumber;
            this.matchCount = matchCount;
            this.highlights = highlights;
        }
    }

    public final class SearchTask extends AsyncTask<Void, SearchPageResult, Void> {
        /**
         * Once true, the loop stops at its next step and no finish callback is sent.
         */
        public boolean cancelled;
        private TextSearcher owner;

        private SearchTask() {
            super();
            this.owner = TextSearcher.this;
        }

        @Override
        protected final Void doInBackground(Void... params) {
            TextSearcher owner = this.owner;
            {
                int matchCount;
                Highlights highlights;
                try {
                    if (this.cancelled) {
                        return null;
                    }
                    TextSearch search = new TextSearch();
                    search.begin(owner.document, owner.query, 48, -1, -1);
                    matchCount = 0;
                    highlights = new Highlights();

                    do {
                        if (this.cancelled) {
                            break;
                        }

                        // Each run returns at a found match, at a page boundary, or when the whole
                        // document is done; any other code just loops again.
                        TextSearchResult result = search.run();
                        switch (result.getCode()) {
                            case TextSearchResult.e_done:
                                return null;
                            case TextSearchResult.e_found:
                                // Matches only accumulate here; their annotations are written when
                                // the page boundary arrives.
                                ++matchCount;
                                highlights.add(result.getHighlights());
                                break;
                            case TextSearchResult.e_page:
                                try {
                                    // Pages are edited under the document lock, which is released
                                    // in finally even if annotation creation fails.
                                    owner.document.lock();
                                    highlights.begin(owner.document);

                                    while (highlights.hasNext()) {
                                        Page page = owner.document.getPage(highlights.getCurrentPageNumber());
                                        double[] q = highlights.getCurrentQuads();

                                        // Each quad holds four x,y corners in eight doubles, and
                                        // the highlight uses their bounding box, e.g. corners
                                        // (10,20) (50,20) (50,30) (10,30) give Rect(10,20,50,30).
                                        for (int i = 0; i < q.length / 8; ++i) {
                                            double minx = Math.min(Math.min(Math.min(q[i * 8], q[i * 8 + 2]), q[i * 8 + 4]), q[i * 8 + 6]);
                                            double maxx = Math.max(Math.max(Math.max(q[i * 8], q[i * 8 + 2]), q[i * 8 + 4]), q[i * 8 + 6]);
                                            double miny = Math.min(Math.min(Math.min(q[i * 8 + 1], q[i * 8 + 3]), q[i * 8 + 5]), q[i * 8 + 7]);
                                            double maxy = Math.max(Math.max(Math.max(q[i * 8 + 1], q[i * 8 + 3]), q[i * 8 + 5]), q[i * 8 + 7]);
                                            Annot annot = Highlight.create(owner.document,
                                                    new Rect(minx, miny, maxx, maxy));
                                            annot.setFlag(6, true);
                                            page.annotPushBack(annot);
                                            annot.flatten(page);
                                        }

                                        highlights.next();
                                    }
                                } catch (PDFNetException e) {
                                    Logger.warning("Search", e);
                                } finally {
                                    try {
                                        owner.document.unlock();
                                    } catch (PDFNetException ignored) {
                                    }
                                }

                                // A result is published at every page boundary, even with
                                // matchCount 0, and onProgressUpdate filters those out; a fresh
                                // Highlights and count then start the next page.
                                this.publishProgress(new SearchPageResult(result.getPageNum(), matchCount, highlights));
                                highlights = new Highlights();
                                matchCount = 0;
                                break;

                        }
                    }
                    while (!cancelled);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }

        @Override
        protected final void onPostExecute(Void result) {
            // A cancelled task ends silently. Otherwise the listener hears that the search
            // finished, and cancelSearch clears the query and task so the same query can be
            // started again.
            if (!this.cancelled) {
                TextSearcher owner = this.owner;
                {
                    Logger.debug("Search", "Search finished");
                    if (owner.listener != null) {
                        owner.listener.onSearchFinished();
                    }

                    owner.cancelSearch();
                }
            }
        }

        @Override
        protected final void onProgressUpdate(SearchPageResult[] results) {
            SearchPageResult[] searchPageResults = results;
            // publishProgress is always called with one result, so each update carries exactly
            // one.
            if (searchPageResults.length == 1) {
                SearchPageResult result = results[0];
                TextSearcher owner = this.owner;
                {
                    Logger.debug("Search", "Found " + result.matchCount + " results on page " + result.pageNumber);
                    // Pages without matches are logged but not passed to the listener.
                    if (owner.listener != null && result.matchCount > 0) {
                        owner.listener.onResultFound(result);
                    }
                }
            }
        }
    }
}
