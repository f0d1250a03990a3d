/*
 * Collects search settings through chained setters that each return this, then build turns them
 * into a SearchRequest. build first sets canceled on the previously built request and then copies
 * the fields into SearchRequest.Options. It then executes the request through the V3ApiClient
 * singleton and returns its SearchResults. Any VolleyError is logged, reported to Crashlytics
 * unless the request was cancelled, and rethrown as SearchCancelledException.
 */
package app.ui;

import com.crashlytics.android.Crashlytics;
import com.evleno.search.exceptions.SearchCancelledException;
import com.evleno.search.models.FileType;
import com.evleno.search.models.Tag;
import com.evleno.volley.VolleyError;

import java.util.List;

public final class SearchRequestBuilder implements SearchBuilder {

    /**
     * The argument is stored in limit, which build sends as options.offset. offset starts at -1
     * and is sent as options.scope unless setOffset changes it.
     */
    public SearchRequestBuilder(int offset) {
        this.limit = offset;
        this.offset = -1;
    }

    @Override
    public SearchBuilder setTitleOnly(boolean titleOnly) {
        this.titleOnly = titleOnly;
        return this;
    }

    @Override
    public SearchBuilder setExactPhrase(boolean exactPhrase) {
        this.exactMatch = exactPhrase;
        return this;
    }

    @Override
    public SearchBuilder setTags(List<Tag> tags) {
        this.tags = tags;
        return this;
    }

    @Override
    public SearchBuilder setFileTypes(List<FileType> fileTypes) {
        this.fileTypes = fileTypes;
        return this;
    }

    /**
     * The flag is stored in includeSubfolders, which build copies into
     * options.includeAllFileTypes.
     */
    @Override
    public SearchBuilder setDefaultFileTypes(boolean includeSubfolders) {
        this.includeSubfolders = includeSubfolders;
        return this;
    }

    @Override
    public SearchBuilder setShareableOnly(boolean includeAll) {
        this.includeAll = includeAll;
        return this;
    }

    @Override
    public SearchBuilder setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    @Override
    public SearchBuilder setQuery(CharSequence query) {
        this.query = query;
        return this;
    }

    /**
     * Holds the last request built here, so the next build can set canceled on it.
     */
    private SearchRequest searchRequest;
    private int offset;
    private int limit;
    private CharSequence query;
    private List<Tag> tags;
    private List<FileType> fileTypes;
    private boolean exactMatch;
    private boolean includeSubfolders;
    private boolean includeAll;
    private boolean titleOnly;

    @Override
    public SearchResults build() throws SearchCancelledException {
        // Sets canceled on the earlier request and drops the reference before the new one is
        // created.
        if (searchRequest != null) {
            searchRequest.canceled = true;
            searchRequest = null;
        }

        SearchRequest.Options options = new SearchRequest.Options();
        options.query = query;
        options.tags = tags;
        options.fileTypes = fileTypes;
        options.exactPhrase = exactMatch;
        options.titleOnly = titleOnly;
        options.offset = limit;
        options.includeAllFileTypes = includeSubfolders;
        options.scope = offset;
        searchRequest = new SearchRequest(options);
        try {
            // In Volley's DefaultRetryPolicy argument order, this means a 5000 ms timeout, zero
            // retries and a backoff multiplier of 0.
            searchRequest.retryPolicy = new DefaultRetryPolicy(5000, 0, 0);
            return V3ApiClient.getInstance().execute(searchRequest);
        } catch (VolleyError error) {
            Logger.verbose("ApiSearcher", "Unable to perform search request", error);
            // Cancelled requests are not sent to Crashlytics. For other errors, an
            // IllegalStateException from logException is logged rather than allowed to replace the
            // original error.
            if (!error.wasCancelled()) {
                try {
                    Crashlytics.logException(error);
                } catch (IllegalStateException e) {
                    Logger.error("SPC", e.getMessage(), e);
                }
            }
            // Every VolleyError, whether cancelled or not, reaches the caller as
            // SearchCancelledException.
            throw new SearchCancelledException(error);
        }
    }

    @Override
    public void reset() {
    }

}
