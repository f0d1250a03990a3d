/*
 * Searches local assets and structure entries stored in SQLite. The setters only record criteria,
 * and build() does the work. It loads every asset, joined with its structure and tag rows, once
 * into cachedResults, and reloads only after cacheDirty is set by a file-type change or reset. On
 * every call it filters that cache in memory by the selected tags and query words. When structure
 * search applies, it runs a second LIKE query for collection, album or uri entries, appends those
 * rows and sorts everything by name.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.SpannableStringBuilder;

import com.evleno.enums.SPChannelNodeType;
import com.evleno.search.models.FileType;
import com.evleno.search.models.SearchResult;
import com.evleno.search.models.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class LocalSearcher implements SearchBuilder {
    /**
     * Set when the file-type filter changes or on reset, so that build() drops cachedResults and
     * queries again. Query text and tag changes do not set it, because they are applied in memory
     * on every build.
     */
    private boolean cacheDirty;
    /**
     * WHERE clause for the asset query, rebuilt by buildFileTypeFilter whenever fileTypes or
     * ignoreFileTypes change.
     */
    private String fileTypeFilter;

    /**
     * Projection for the structure query in addStructureResults, read back through SourceCursor's
     * column indices.
     */
    private static final String[] COLUMNS;
    /**
     * Orders results by display name, ignoring case, and places null results after all others.
     */
    private static final Comparator<SearchResult> NAME_COMPARATOR;

    static {
        String[] columns = new String[]{"s_type", "s_name", "s_id", "s_uri", "s_website_url", "s_custom_icon", "s_slug"};
        COLUMNS = columns;
        NAME_COMPARATOR = new Comparator<SearchResult>() {
            @Override
            public final int compare(SearchResult searchResult, SearchResult searchResult2) {
                int result;
                if (searchResult == null && searchResult2 == null) {
                    return 0;
                } else if (searchResult == null) {
                    return 1;
                } else {
                    if (searchResult2 == null) {
                        result = -1;
                    } else {
                        String title1 = searchResult.getDisplayName();
                        String title2 = searchResult2.getDisplayName();
                        result = title1.compareToIgnoreCase(title2);
                    }
                    return result;
                }
            }
        };
    }

    /**
     * Maps tag id to tag name. loadTagNames fills it from the tags table while it is empty.
     */
    private Map<String, String> tagNames = new HashMap<>();
    // Original tag ids of each cached result, kept because tagNames is rewritten to names.
    private final Map<SearchResult, List<String>> tagIds = new IdentityHashMap<>();
    /**
     * Every asset row from the last database query, in display-name order. It is null before the
     * first build() and after a dirty cache is dropped.
     */
    private List<SearchResult> cachedResults;
    private boolean exactMatch;
    private Context context;
    private CharSequence searchText;
    private List<FileType> fileTypes;
    /**
     * When true, the file-type selection is ignored: the asset filter is empty and both asset and
     * structure search stay on.
     */
    private boolean ignoreFileTypes;
    private List<Tag> tags;
    /**
     * Set by setTitleOnly. build() returns no results when this is set and the query text is
     * empty.
     */
    private boolean ignoreTags;
    /**
     * When true, build() skips the structure query and the final sort.
     */
    private boolean ignoreAssets;

    public LocalSearcher(Context context) {
        this.searchText = "";
        this.fileTypes = new ArrayList<>();
        this.tags = new ArrayList<>();
        this.ignoreTags = false;
        this.ignoreAssets = false;
        this.context = context;
        // The file-type list is still empty here, so the filter starts as an empty string and
        // every asset is loaded.
        String filterString = buildFileTypeFilter(this.fileTypes);
        fileTypeFilter = filterString;
        this.cacheDirty = true;
    }

    @Override
    public final SearchBuilder setTitleOnly(boolean back) {
        this.ignoreTags = back;
        return this;
    }

    @Override
    public final SearchBuilder setExactPhrase(boolean exact) {
        this.exactMatch = exact;
        return this;
    }

    @Override
    public final SearchBuilder setTags(List<Tag> tags) {
        applyTags(tags);
        return this;
    }

    @Override
    public final SearchBuilder setFileTypes(List<FileType> fileTypes) {
        if (fileTypes != null) {
            // An equal list changes nothing and keeps the cache. Null always passes through,
            // clearing the selection and the filter.
            if (fileTypes.equals(this.fileTypes)) {
                return this;
            }
        }
        this.fileTypes = fileTypes;
        String typesfilter = buildFileTypeFilter(this.fileTypes);
        this.fileTypeFilter = typesfilter;
        this.cacheDirty = true;
        return this;
    }

    @Override
    public final SearchBuilder setDefaultFileTypes(boolean current) {
        // Only a real change rebuilds the filter and dirties the cache, so repeated calls with the
        // same flag keep cachedResults.
        if (this.ignoreFileTypes != current) {
            this.ignoreFileTypes = current;
            this.fileTypeFilter = buildFileTypeFilter(this.fileTypes);
            this.cacheDirty = true;
        }
        return this;
    }

    @Override
    public final SearchBuilder setShareableOnly(boolean shareable) {
        // This searcher ignores the shareable flag and returns itself unchanged.
        return this;
    }

    @Override
    public final SearchBuilder setQuery(CharSequence text) {
        // Stores the text only when its content differs. build() reads it afresh on every call, so
        // no cache reset is needed.
        if (!TextHelper.contentEquals(this.searchText, text)) {
            this.searchText = text;
        }
        return this;
    }

    @Override
    public final SearchBuilder setOffset(int amount) {
        // Offsets are not applied to local results; the call only returns the builder.
        return this;
    }

    @Override
    public final void reset() {
        // Clears the text. setFileTypes(null) below also clears the type filter and marks the
        // cache dirty.
        if (!TextHelper.contentEquals(this.searchText, null)) {
            this.searchText = null;
        }
        applyTags(null);
        setFileTypes(null);
        this.exactMatch = false;
        this.ignoreFileTypes = false;
        this.ignoreAssets = false;
        this.ignoreTags = false;
        this.cacheDirty = true;
    }

    /**
     * Takes the new tag list unless it equals the current one. A null argument installs nothing;
     * it only makes sure this.tags is a list, so the existing selection stays.
     */
    private void applyTags(List<Tag> tags) {
        if (tags != null) {
            if (tags.equals(this.tags)) {
                return;
            }
        }
        if (this.tags == null) {
            this.tags = new ArrayList<>();
        }
        if (tags != null) {
            this.tags = tags;
        }
    }

    /**
     * Builds an OR of asset_type equality clauses, one for each type code 0 to 4, each mapped to a
     * name from categoryName; other codes add nothing. The result is an empty string, meaning no
     * WHERE clause, when the list is null or empty or when ignoreFileTypes is set. For codes [1,
     * 2] it yields the clause for categoryName(1), then " OR ", then the clause for
     * categoryName(2).
     */
    private String buildFileTypeFilter(List<FileType> filterFileTypes) {
        boolean filterTypes;
        StringBuilder filterSb = new StringBuilder();
        if (filterFileTypes != null && !filterFileTypes.isEmpty() && !this.ignoreFileTypes) {
            filterTypes = true;
        } else {
            filterTypes = false;
        }
        // Records that a clause has been written, so the separator goes before every clause except
        // the first.
        boolean appendOr = false;
        if (filterTypes) {
            for (FileType fileType : filterFileTypes) {
                switch (fileType.type) {
                    case 0: {
                        if (appendOr) filterSb.append(" OR ");
                        filterSb.append("asset_type = '").append(WeakIterableMap.BaseEntryIterator.categoryName(3)).append("' ");
                        appendOr = true;
                        break;
                    }
                    case 1: {
                        if (appendOr) filterSb.append(" OR ");
                        filterSb.append("asset_type = '").append(WeakIterableMap.BaseEntryIterator.categoryName(1)).append("' ");
                        appendOr = true;
                        break;
                    }
                    case 2: {
                        if (appendOr) filterSb.append(" OR ");
                        filterSb.append("asset_type = '").append(WeakIterableMap.BaseEntryIterator.categoryName(2)).append("' ");
                        appendOr = true;
                        break;
                    }
                    case 3: {
                        if (appendOr) filterSb.append(" OR ");
                        filterSb.append("asset_type = '").append(WeakIterableMap.BaseEntryIterator.categoryName(5)).append("' ");
                        appendOr = true;
                        break;
                    }
                    case 4: {
                        if (appendOr) filterSb.append(" OR ");
                        filterSb.append("asset_type = '").append(WeakIterableMap.BaseEntryIterator.categoryName(7)).append("' ");
                        appendOr = true;
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        return filterSb.toString();
    }

    @Override
    public final SearchResults build() {
        // A dirty cache is emptied and dropped here, so the block below queries again with the
        // current fileTypeFilter.
        if (this.cacheDirty) {
            this.cacheDirty = false;
            if (this.cachedResults != null) {
                this.cachedResults.clear();
                this.cachedResults = null;
            }
        }
        SQLiteDatabase db = DatabaseManager.getHelper(this.context).getReadableDatabase();
        if (this.cachedResults == null) {
            this.cachedResults = new ArrayList<>();
            this.tagIds.clear();
            Cursor cursor = null;
            try {
                String selection = this.fileTypeFilter;
                // The left join keeps assets that have no tags. Grouping by asset_id folds the
                // several tag rows of one asset back into a single row.
                String from = "assets a"
                        + " JOIN "
                        + "structure"
                        + " ON ( s_asset_id=asset_id ) "
                        + " LEFT JOIN assettags ON ( asset_id=assettags_asset_id ) ";
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables(from);
                cursor = queryBuilder.query(
                        db,
                        AssetsTable.joinedColumns,
                        selection,
                        null,
                        "asset_id", null, "asset_displayname COLLATE NOCASE ASC",
                        null);
                TagCursor tagCursor = new TagCursor(cursor);
                // Rows arrive sorted by display name without regard to case, so cachedResults
                // keeps that order.
                while (cursor.moveToNext()) {
                    SearchResult result = AppHelper.searchResultFromCursor(cursor, tagCursor);
                    this.cachedResults.add(result);
                }
            } catch (Exception e) {
                // A failed query is logged and leaves in the cache whatever rows were read. The
                // query is not retried until the cache is dirtied.
                Logger.warning( "LocalSearcher", e.getMessage(), e);
            } finally {
                CursorUtils.closeQuietly(cursor);
            }
        }
        // Tag names are read once. An empty tags table leaves the map empty, so the load runs
        // again on the next build.
        if (this.tagNames.isEmpty()) {
            loadTagNames(db);
        }
        SearchResults results = new SearchResults();
        String query;
        String[] queryBits;
        boolean hasText = !TextHelper.isEmpty(this.searchText);
        // Title-only mode with no text has nothing to match, so the empty result is returned
        // before any filtering.
        if (!hasText && this.ignoreTags) {
            return results;
        }
        if (hasText) {
            query = this.searchText.toString();
            // An exact phrase stays one term. Otherwise the text is split on whitespace and each
            // word must match, so "red car" gives ["red", "car"].
            if (this.exactMatch) {
                queryBits = new String[]{query};
            } else {
                queryBits = query.split("\\s+");
            }
        } else {
            queryBits = new String[0];
        }
        boolean withTags = this.tags != null ? !this.tags.isEmpty() : false;
        boolean searchAssets = true;
        boolean searchStructure = true;
        // With an active file-type selection, codes 0 to 4 switch asset filtering back on and code
        // 5 switches structure search on. For example, [1, 5] searches both, while [5] searches
        // structure only.
        if (!this.ignoreFileTypes && (this.fileTypes != null ? !this.fileTypes.isEmpty() : false)) {
            searchAssets = false;
            searchStructure = false;
            for (FileType fileType : this.fileTypes) {
                switch (fileType.type) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        searchAssets = true;
                        break;
                    }
                    case 5: {
                        searchStructure = true;
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        // Structure results built in addStructureResults get no tag data, so any tag selection
        // leaves them out.
        if (this.tags != null && !this.tags.isEmpty()) {
            searchStructure = false;
        }
        if (searchAssets) {
            filterCachedResults(results, hasText, queryBits, withTags, this.cachedResults);
        }
        // Sorting is needed only when structure rows were appended after the assets.
        // addStructureResults returns false when it found none.
        boolean orderResults = !this.ignoreAssets && searchStructure;
        if (orderResults) {
            orderResults = addStructureResults(db, results, queryBits);               //search for albums/collections and add to results
        }
        if (orderResults) {
            Collections.sort(results.items, NAME_COMPARATOR);
        }
        // Highlighting needs at least one term, so with tags but no text nothing is bolded.
        if (!results.items.isEmpty() && queryBits.length > 0) {

            for (SearchResult result : results.items) {                           //highlight search text in filenames
                highlightMatches(queryBits, result);
            }
        }
        return results;
    }

    /**
     * Walks the cache from last to first, so matches reach dest in reverse of the cached order.
     * For each result it first rewrites tagNames from ids to names. It then keeps the result when
     * the result has all selected tags, if any, and, when text is given, every query term in its
     * name or description.
     */
    private void filterCachedResults(SearchResults dest, boolean hasText, String[] queryBits, boolean withTags, List<SearchResult> src) {
        String tagName;
        for (int i = src.size() - 1; i >= 0; i--) {
            SearchResult result = src.get(i);
            // replace the tag ids by their names
            List<String> ids = this.tagIds.get(result);
            // The first visit stores the ids loaded from the cursor, and later builds reuse them
            // because tagNames is overwritten with names below. The identity map keys on the
            // object itself, and it is cleared whenever the cache is reloaded.
            if (ids == null) {
                ids = result.tagNames == null ? new ArrayList<String>() : result.tagNames;
                this.tagIds.put(result, ids);
            }
            // tagNames is rebuilt from scratch each time. Ids missing from tagNames, empty names
            // and repeated names are skipped, and with no usable name the field stays null.
            result.tagNames = null;
            for (String id : ids) {
                if (this.tagNames.containsKey(id)) {
                    tagName = this.tagNames.get(id);
                    if (result.tagNames == null) {
                        result.tagNames = new ArrayList<>();
                    }
                    if (!(TextHelper.isEmpty(tagName) || result.tagNames.contains(tagName))) {
                        result.tagNames.add(tagName);
                    }
                }
            }

            boolean isMatch;
            boolean isTagMatch = true;
            if (withTags && !result.matchesTags(this.tags)) {
                isTagMatch = false;
            }

            isMatch = isTagMatch;
            if (isMatch && hasText) {
                isMatch = matchesAll(queryBits, result);               //query exists and is in the title or the description
            }

            if (isMatch && isTagMatch) {                              //in case there is a query or tag

                dest.items.add(result);
            }
        }
    }

    /**
     * Every term is bolded in one shared builder, so a name with several terms carries all their
     * highlights. A result with an empty name keeps its previous styledName.
     */
    private static void highlightMatches(String[] queryBits, SearchResult result) {
        if (!TextHelper.isEmpty(result.getDisplayName())) {
            SpannableStringBuilder builder = new SpannableStringBuilder(result.getDisplayName());
            for (int j = 0; j < queryBits.length; j++) {
                TextHelper.boldAllOccurrences(builder, queryBits[j]);
                result.styledName = builder;
            }
        }
    }

    /**
     * Each term must appear, ignoring case, in the display name or else in the description. For
     * example, terms ["red", "car"] match the name "Red bus" with the description "old car".
     */
    private static boolean matchesAll(String[] queryBits, SearchResult result) {

        for (int j = 0; j < queryBits.length; j++) {        //query exists and is in the title or the description
            if (!TextHelper.containsIgnoreCase(result.getDisplayName(), queryBits[j])) {
                if (!TextHelper.containsIgnoreCase(result.description, queryBits[j])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Queries the structure table for entries whose s_type is in the requested set and whose
     * s_name contains every term, then appends them to dest in name order. It returns true only if
     * at least one row was read. An error is logged instead of thrown.
     */
    private boolean addStructureResults(SQLiteDatabase db, SearchResults dest, String[] queryBits) {
        Cursor cursor = null;
        boolean hasResults = false;
        try {                                               //search for albums/collections

            List<FileType> internalTypes = this.fileTypes;
            StringBuilder sb = new StringBuilder();
            StringBuilder typesSb = new StringBuilder();
            if (internalTypes != null) {
                for (FileType fileType : internalTypes) {
                    switch (fileType.type) {
                        // Code 5 asks for collections and albums; without it, the default set
                        // below also includes uri entries. For example, fileTypes [5] gives s_type
                        // IN ('collection','album').
                        case 5:
                            if (typesSb.length() > 0) {
                                typesSb.append(",");
                            }
                            typesSb.append("'").append(SPChannelNodeType.collection.name()).append("',").append("'").append(SPChannelNodeType.album.name()).append("'");
                            break;
                        default:
                            break;
                    }
                }
            }
            if (typesSb.length() == 0) {
                typesSb.append("'").append(SPChannelNodeType.collection.name()).append("','").append(SPChannelNodeType.album.name()).append("','").append(SPChannelNodeType.uri.name()).append("'");
            }

            sb.append("s_type IN (").append(typesSb.toString()).append(") ");
            List<String> selectionArgs = new ArrayList<>();
            if (queryBits.length > 0) {
                for (int j = 0; j < queryBits.length; j++) {
                    // Each term is bound as a parameter and wrapped in %, so it may appear
                    // anywhere in the name; "car" binds "%car%".
                    sb.append(" AND s_name LIKE ? ");
                    selectionArgs.add("%" + queryBits[j] + "%");
                }
            }
            String selection = sb.toString();
            String from = "structure";
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(from);
            cursor = queryBuilder.query(
                    db,
                    COLUMNS,
                    selection,
                    selectionArgs.toArray(new String[0]),
                    null, null,
                    "s_name COLLATE NOCASE ASC",
                    null);

            SourceCursor sourceCursor = new SourceCursor(cursor);
            while (cursor.moveToNext()) {
                hasResults = true;

                SearchResult result = new SearchResult();
                // The structure columns go into the result's general fields: website URL into
                // author, slug into extension and custom icon into modifiedDate.
                result.typeName = CursorUtils.getString(cursor, sourceCursor.typeIndex);
                result.name = CursorUtils.getString(cursor, sourceCursor.nameIndex);
                result.location = CursorUtils.getString(cursor, sourceCursor.uriIndex);
                result.author = CursorUtils.getString(cursor, sourceCursor.websiteUrlIndex);
                result.extension = CursorUtils.getString(cursor, sourceCursor.slugIndex);
                result.id = CursorUtils.getString(cursor, sourceCursor.idIndex);
                result.modifiedDate = CursorUtils.getString(cursor, sourceCursor.customIconIndex);
                dest.items.add(result);
            }
        } catch (Exception e) {
            Logger.warning( "LocalSearcher", e.getMessage(), e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return hasResults;
    }

    /**
     * Fills tagNames with every tag id and name. A failure is logged and keeps whatever rows were
     * read.
     */
    private void loadTagNames(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("tags", new String[]{"tag_id", "tag_name"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                this.tagNames.put(cursor.getString(0), cursor.getString(1));
            }
        } catch (Exception e) {
            Logger.warning("LocalSearcher", e.getMessage(), e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }
}
