/*
 * Calls the recent-searches endpoint and turns each JSON item into a RecentSearch. Tags go on as
 * raw JSON text; asset type names become numeric codes and then file types; seconds become
 * milliseconds. A missing response object or items array gives an empty list, not an error.
 */
package app.ui;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's recent searches kept by the server (GET search/recent), newest first: response.items
 * of {query, tags [{id, name}], assetTypes (as sent to search/query, e.g. "photo,document"),
 * date (seconds)}.
 */
public final class RecentSearchesRequest extends JsonApiRequest<List<RecentSearch>> {
    public RecentSearchesRequest() {
        super(0);
    }

    @Override
    protected String getEndpoint() {
        return "search/recent";
    }

    @Override
    public List<RecentSearch> parseResponse(Context context, ApiResponse<JsonElement> response) {
        List<RecentSearch> searches = new ArrayList<>();
        // The body must be a JSON object, or Gson throws. A missing "response" member yields null,
        // which is handled next.
        JsonObject root = response.body.getAsJsonObject().getAsJsonObject("response");
        JsonArray items = root == null ? null : root.getAsJsonArray("items");
        if (items == null) {
            return searches;
        }
        for (JsonElement element : items) {
            // Every item must be a JSON object; any other element throws and fails the whole
            // parse.
            JsonObject item = element.getAsJsonObject();
            RecentSearch search = new RecentSearch();
            search.query = JsonFields.getString(item, "query");
            JsonElement tags = item.get("tags");
            // The tags array goes on as its JSON text. A missing tags member passes null.
            search.tags = BrandingSettings.tagsFromJson(tags == null ? null : tags.toString());
            search.fileTypes = BrandingSettings.fileTypesFromString(context.getResources(), toTypeCodes(JsonFields.getString(item, "assetTypes")));
            // The seconds become milliseconds, so 90 becomes 90000. A missing date gives 0.
            search.date = JsonFields.getLong(item, "date", 0L) * 1000L;
            searches.add(search);
        }
        return searches;
    }

    /** "photo,document" gives "1,0": the FileType codes of the asset type names SearchRequest sends. */
    static String toTypeCodes(String assetTypes) {
        StringBuilder codes = new StringBuilder();
        if (assetTypes != null) {
            for (String name : assetTypes.split(",")) {
                // A name's position in TYPE_NAMES is its code. trim accepts "photo, video".
                // Unknown names are dropped, so "photo,foo,video" gives "1,2", and null gives "".
                int code = TYPE_NAMES.indexOf(name.trim());
                if (code >= 0) {
                    // The comma goes in only before the second and later codes, so there is never
                    // a leading comma.
                    codes.append(codes.length() > 0 ? "," : "").append(code);
                }
            }
        }
        return codes.toString();
    }

    /**
     * The order is the code table. Moving or inserting a name changes the code of every name after
     * it.
     */
    private static final List<String> TYPE_NAMES = java.util.Arrays.asList("document", "photo", "video", "audio", "webapp", "node");
}
