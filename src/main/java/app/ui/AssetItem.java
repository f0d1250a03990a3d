package app.ui;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One asset of the user's own division as listed by division/mine/assets.json: its id and when it
 * was created, in epoch milliseconds.
 */
public final class AssetItem {
    public final String assetId;
    public final long date;

    /** Throws ParseException when createdAt is missing or not an ISO 8601 date. */
    public AssetItem(JsonObject json) throws ParseException {
        assetId = JsonFields.getString(json, "id");
        String createdAt = JsonFields.getString(json, "createdAt");
        if (createdAt == null) {
            throw new ParseException("No createdAt for asset " + assetId, 0);
        }
        date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ", Locale.US).parse(createdAt).getTime();
    }
}
