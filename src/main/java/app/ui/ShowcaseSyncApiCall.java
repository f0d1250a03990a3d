/*
 * Syncs one local showcase to the server with the "crm/catalog" endpoint, marked as a PUT by the
 * sf_method parameter. On a response it reads "id", stores it as pc_evleno_id and sets pc_synced
 * to 1 on that local row. An empty or missing id throws SPApiVolleyError and leaves the row
 * unchanged.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.evleno.api.exceptions.SPApiVolleyError;
import com.evleno.volley.VolleyError;

public final class ShowcaseSyncApiCall extends JsonApiRequest
{
    private final long showcaseId;


    @Override public final Object parseResponse(@NonNull final Context context, @NonNull final ApiResponse response) throws VolleyError {
        final String remoteId;

        remoteId = JsonFields.getString((JsonObject) response.body, "id");
        if (!TextUtils.isEmpty(remoteId)) {
            Logger.debug("SYNC", "Received showcase id from brightdeck: " + remoteId);
            final ContentValues cv = new ContentValues();
            cv.put("pc_evleno_id", remoteId);
            cv.put("pc_synced", 1);
            // Updates only the row at the showcase's item URI; no selection is given.
            context.getContentResolver().update(ShowcaseProvider.getItemUri(this.showcaseId), cv, null, null);
        }
        else {
            throw new SPApiVolleyError();
        }

        // The remote id is returned as the parsed result.
        return remoteId;
    }

    public ShowcaseSyncApiCall(final long showcaseId) {
        super(1);

        this.showcaseId = showcaseId;

        this.params.put("sf_method", "PUT");
        // The check runs after the params are set; negative ids throw, and 0 is accepted.
        if (this.showcaseId < 0L) {
            throw new IllegalArgumentException("Cannot sync showcase when showcaseId is < 0 :" + this.showcaseId);
        }
    }

    @Override protected final String getEndpoint() {
        return "crm/catalog";
    }
}
