/*
 * Requests the catalog settings with a fixed field list and expanded channels, then turns each
 * returned item into content values and bulk-inserts them into the theme provider. A failure on
 * one item is logged and that item is skipped, so the other themes are still stored. After the
 * items are parsed, an announcements request is queued and the theme call time is recorded,
 * whether or not any theme was stored. parseResponse returns null.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;

import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Gets and parses the catalog settings into showcase themes.
 */
public final class CatalogSettingsSync extends CacheableRequest
{
    @Override public final Object parseResponse(final Context context, final ApiResponse response) {
        return CatalogSettingsSync.storeThemes(context, response);
    }


    public CatalogSettingsSync() {
        super(0);

        // The nested channels.id and channels.name fields are requested together with the expand
        // of channels set on the next line.
        this.params.put("fields", "id,title,isDefault,biography,accentColor,logoAssetDownloadLink,logoAssetHash,promotionalAssetDownloadLink,promotionalAssetHash,fontColor,channels.id,channels.name");
        this.params.put("expand", "channels");
    }

    @Override
    protected final String getApiPath() {
        return "catalogsettings";
    }



    // HELPERS

    private static Void storeThemes(@NonNull final Context context, @NonNull final ApiResponse<JsonElement> response) {
        final JsonObject     rootJson;
        final ArrayList<ContentValues> cvList;

        // The body must be a JSON object holding a "response" object with an "items" array; any
        // other shape throws here, before anything is stored or queued.
        rootJson = ((JsonObject) response.body).getAsJsonObject("response");
        cvList = new ArrayList<>();

        for (final JsonElement e : rootJson.getAsJsonArray("items")) {
            try {
                // The catch is inside the loop, so a malformed item is logged under
                // "ShowcaseTheme" and the loop moves on to the next item.
                new JsonThemeRecord((JsonObject) e).fillContentValues(cvList);
            } catch (final Exception e2) {
                Logger.warning("ShowcaseTheme", e2.getMessage(), e2);
            }
        }

        // This is queued before the insert and does not depend on how many items parsed.
        V3ApiClient.getInstance().requestQueue.add(new AnnouncementsRequest());

        if (!cvList.isEmpty()) {
            // An empty list skips both the insert and the notify. Observers are told only when
            // bulkInsert reports at least one row.
            if (context.getContentResolver().bulkInsert(ThemeProvider.contentUri,
                                                        cvList.toArray(new ContentValues[cvList.size()])) > 0)
            {
                context.getContentResolver().notifyChange(ThemeProvider.contentUri, null);
            }
        }

        // The themes call succeeded: ShareActivity skips it for the next five minutes.
        new GetAnnouncementApiCall.SettingsStore(context, SessionManager.getInstance()).getTimeSettings().markShowcaseThemeApiCall();

        return null;
    }

}
