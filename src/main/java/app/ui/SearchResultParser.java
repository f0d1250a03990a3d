/*
 * Maps each shared asset in a search response to a SearchResult and collects them into a
 * SearchResultPage. Each result gets both its own flat fields and the same values copied into its
 * embedded asset. The page's total comes from the response's count, not from the number of items
 * kept.
 */
package app.ui;

import android.content.Context;

import com.google.gson.Gson;
import com.evleno.search.models.SearchResult;

/**
 * Turns the server's search response into a page of search results, keeping at most limit items
 * when limit is positive.
 */
public final class SearchResultParser {
    public final Gson gson;
    private final int limit;

    public SearchResultParser(Gson gson, int limit) {
        this.gson = gson;
        this.limit = limit;
    }

    public SearchResultPage toResultPage(Context context, SearchResponse response) {
        SearchResultPage page = new SearchResultPage();
        SearchResultItems results = response.results;
        // A response with no result list gives an empty page that keeps a new page's default
        // total, not an error.
        if (results == null || results.items == null) {
            return page;
        }
        // The server's count is used, so with limit 5 and a count of 40 the page keeps at most 5
        // items but its total is 40.
        page.total = results.count;
        for (SharedAsset item : results.items) {
            // The check runs before each add, so a limit of 0 or less keeps every item.
            if (limit > 0 && page.items.size() >= limit) {
                break;
            }
            page.items.add(toSearchResult(item));
        }
        return page;
    }

    private static SearchResult toSearchResult(SharedAsset item) {
        SearchResult result = new SearchResult();
        result.id = item.id;
        result.name = item.displayName;
        result.typeName = item.type;
        // A null extract becomes an empty string, which the results adapter treats as having no
        // snippet to show.
        result.description = item.extract == null ? "" : item.extract;
        result.canShare = item.isShareable;
        result.onlyShareEntireDocument = item.onlyShareEntireDocument;
        // With no expiry text, expiresAt keeps the value a new SearchResult starts with.
        if (!TextHelper.isEmpty(item.expiresAt)) {
            result.expiresAt = UnreadSummary.parseDate(item.expiresAt);
        }
        if (item.tags != null) {
            for (AssetTag tag : item.tags) {
                result.tagNames.add(tag.name);
            }
        }
        result.asset.setId(item.assetMobileApiId);
        result.asset.setDisplayName(item.displayName);
        result.asset.setType(WeakIterableMap.BaseEntryIterator.categoryId(item.type));
        result.asset.setCanShare(item.isShareable);
        result.asset.setOnlyShareEntireDocument(item.onlyShareEntireDocument);
        // An expiry that is not positive is stored on the asset as 0.
        result.asset.setExpiresAt(result.expiresAt > 0 ? result.expiresAt : 0);
        return result;
    }
}
