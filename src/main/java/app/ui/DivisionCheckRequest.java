/*
 * Fetches division/mine.json and returns TRUE only when the JSON body has a non-empty id field. A
 * missing id, or a body that is not a JsonObject, leaves parseResponse as the original throwable,
 * rethrown unchecked through sneakyThrow.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.evleno.api.exceptions.SPApiVolleyError;

/**
 * Checks that the user's division JSON contains an id.
 */
public final class DivisionCheckRequest extends JsonApiRequest<Boolean> {

    public DivisionCheckRequest() {
        super(0);
    }

    @Override
    protected final String getEndpoint() {
        return "division/mine.json";
    }

    @Override
    public final Boolean parseResponse(Context context, ApiResponse response) {
        try {
            final JsonObject data = (JsonObject) response.body;
            final String id = JsonFields.getString(data, "id");

            // A null id and an empty id are both treated as missing.
            if (TextUtils.isEmpty(id)) {
                throw new SPApiVolleyError("Could not find division id!");
            }

            return Boolean.TRUE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
