/*
 * Builds a paged search query call from an Options value and turns the JSON reply into a
 * SearchResultPage. The constructor fills every request parameter up front. parseResponse later
 * unwraps the top-level "response" object, maps it with the Gson-backed SearchResultParser kept
 * from construction, and lets alternative results override the page's query and count.
 */
package app.ui;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.search.models.FileType;
import com.evleno.search.models.Tag;
import com.evleno.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public final class SearchRequest extends CacheableRequest<SearchResults> {
    private SearchResultParser responseParser;

    // Package-level entry point for callers outside this class.
    SearchRequest(Options options, byte unused) {
        this(options);
    }

    SearchRequest(Options options) {
        super(0);
        responseParser = new SearchResultParser(new Gson(), options.scope);
        params.put("fields", "id,type,tags,displayName,extract,assetMobileApiId,isShareable,onlyShareEntireDocument,expiresAt");
        // The page size is fixed at 25; callers move through results only by changing the offset.
        params.put("limit", 25);
        params.put("offset", options.offset);
        // An empty query omits q entirely instead of sending an empty string.
        if (!TextHelper.isEmpty(options.query)) {
            params.put("q", options.query);
        }
        List<Tag> tags = options.tags;
        // Sends Tag.value, which the stored form calls the id; tags valued "a" and "b" give
        // tag-ids=a,b.
        if (tags != null && !tags.isEmpty()) {
            List<String> tagIds = new ArrayList<>(tags.size());
            for (Tag tag : tags) {
                tagIds.add(tag.value);
            }
            params.put("tag-ids", StringUtils.join(tagIds, ","));
        }
        List<FileType> fileTypes = options.fileTypes;
        List<String> typeBodyParams = new ArrayList<>();
        if (fileTypes != null && !fileTypes.isEmpty()) {
            for (FileType fileType : fileTypes) {
                String type;
                // Codes follow FileTypeDialogFragment's list; selected codes 1 and 3 give
                // asset-types=photo,audio.
                switch (fileType.type) {
                    case 1:
                        type = "photo";
                        break;
                    case 0:
                        type = "document";
                        break;
                    case 2:
                        type = "video";
                        break;
                    case 3:
                        type = "audio";
                        break;
                    case 4:
                        type = "webapp";
                        break;
                    case 5:
                        type = "node";
                        break;
                    default:
                        type = null;
                        break;
                }
                typeBodyParams.add(type);
            }
        } else if (options.includeAllFileTypes) {
            typeBodyParams.addAll(FileType.getTypeNames());
        }
        // With no selection and the flag off, asset-types is not sent at all.
        if (!typeBodyParams.isEmpty()) {
            params.put("asset-types", StringUtils.join(typeBodyParams, ","));
        }
        // These three flags are sent on every request, and amnesia is always true.
        params.put("exact", options.exactPhrase);
        params.put("title-only", options.titleOnly);
        params.put("amnesia", true);
    }

    @Override
    public final String getBodyContentType() {
        return "application/json";
    }

    @Override
    protected final String getApiPath() {
        return "search/query";
    }

    @Override
    public final SearchResults parseResponse(Context context, ApiResponse<JsonElement> response) throws VolleyError {
        return parsePage(context, response);
    }

    private SearchResults parsePage(Context context, ApiResponse<JsonElement> response) throws VolleyError {
        JsonElement responseBody = response.body;
        try {
            SearchResultParser parser = responseParser;
            // Anything other than an object containing a response member is rejected. That
            // rejection, and any IllegalArgumentException below, is rethrown as VolleyError.
            if (responseBody == null || !responseBody.isJsonObject() || !responseBody.getAsJsonObject().has("response")) {
                throw new IllegalArgumentException("Invalid search response");
            }
            JsonObject responseObject = responseBody.getAsJsonObject().getAsJsonObject("response");
            SearchResponse searchResponse = parser.gson.fromJson(responseObject, SearchResponse.class);
            SearchResultPage page = parser.toResultPage(context, searchResponse);
            AlternativeResults alternativeResults = searchResponse.alternativeResults;
            // Alternative results replace the page's query and count but leave total, which
            // getTotalCount reports, as the parser set it.
            if (alternativeResults != null) {
                page.query = alternativeResults.query;
                page.count = alternativeResults.count;
            }
            return page;
        } catch (IllegalArgumentException e) {
            throw new VolleyError(e);
        }
    }

    /**
     * Defaults are an empty query, both text flags off, offset 0, empty filter lists,
     * includeAllFileTypes off and scope -1; scope is only passed on to SearchResultParser.
     */
    public static final class Options {

        CharSequence query = "";

        boolean exactPhrase = false;

        boolean titleOnly = false;

        int offset = 0;

        List<FileType> fileTypes = new ArrayList<>();

        List<Tag> tags = new ArrayList<>();

        boolean includeAllFileTypes;

        int scope = -1;

    }

}
