/*
 * Fetches the asset list of the user's own division and turns its "items" array into a list of
 * AssetItem objects. The constructor sets the query parameters; parseResponse hands the body to
 * parseAssets.
 */
package app.ui;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

public final class AssetsRequest extends JsonApiRequest {
    @Override
    protected final String getEndpoint() {
        return "division/mine/assets.json";
    }

    @Override
    public final Object parseResponse(Context context, ApiResponse response) {
        return parseAssets(response);
    }

    /**
     * Expects the body to be a JSON object with an "items" array. An item whose AssetItem
     * constructor throws ParseException is skipped, so the list can be shorter than the array, and
     * is empty for an empty array.
     */
    private static ArrayList<AssetItem> parseAssets(ApiResponse<JsonElement> response) {
        JsonObject object = (JsonObject) response.body;
        ArrayList<AssetItem> assets = new ArrayList<>();
        JsonArray array = object.getAsJsonArray("items");
        Iterator<JsonElement> iterator = array.iterator();
        while (iterator.hasNext()) {
            try {
                assets.add(new AssetItem(iterator.next().getAsJsonObject()));
            }
            catch (ParseException ignore) {
                // Continue with the other values
            }
        }
        return assets;
    }

    public AssetsRequest() {
        super(0);
        // Asks for up to 9999 items in one response.
        this.params.put("limit", 9999);
        this.params.put("type", "minimal");
    }

}
