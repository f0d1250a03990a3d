package app.ui;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.evleno.api.exceptions.SPApiVolleyError;

public final class CreateDivisionRequest extends JsonApiRequest<Boolean> {
    public CreateDivisionRequest() {
        super(1);
        // The division name sent is the session user's user name.
        this.params.put("name", SessionManager.getInstance().getUserInfo().username);
    }

    @Override
    protected final String getEndpoint() {
        return "division/mine.json";
    }

    @Override
    public final Boolean parseResponse(Context context, ApiResponse response) {
        JsonObject data = ((JsonObject) response.body);
        String id = JsonFields.getString(data, "id");

        // A response without an id counts as failure. sneakyThrow raises the checked
        // SPApiVolleyError even though parseResponse does not declare it.
        if (TextUtils.isEmpty(id)) {
            // The throw keyword only satisfies the compiler, because sneakyThrow never returns.
            throw CreateDivisionRequest.<RuntimeException>sneakyThrow(new SPApiVolleyError("Could not create my division!"));
        }

        // Only success is reported; the new id is not returned.
        return Boolean.TRUE;
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
