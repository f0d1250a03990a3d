package app.ui;

import android.content.Context;

import com.google.gson.JsonElement;

public final class CurrentUserRequest extends CacheableRequest<JsonElement> {
    public CurrentUserRequest() {
        // Method 0 is the only one BatchRequest accepts, so this request can be batched.
        super(0);
    }

    @Override
    public final JsonElement parseResponse(Context context, ApiResponse<JsonElement> args) {
        return args.body;
    }

    @Override
    protected final String getApiPath() {
        return "users/me.json";
    }
}
