package app.ui;

import android.content.Context;

import com.evleno.api.exceptions.SPApiVolleyError;
import com.evleno.model.SPUserInfo;
import com.evleno.session.SPEnvironment;
import com.evleno.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Call to an endpoint of the app's API, answered with JSON. The url is the environment's base URL
 * plus the endpoint; an error object in the reply becomes an SPApiVolleyError with its code.
 */
public abstract class JsonApiRequest<T> extends Task<JsonElement, T> {

    /** The environment to call, before the session's; set while no user is signed in. */
    public SPEnvironment environment;
    /** The key to send as X-Evleno-Key instead of the user's. */
    public String apiKey;

    public JsonApiRequest(int method) {
        super(method);
    }

    protected abstract String getEndpoint();

    /** True when the call carries the user's bearer authorization; the key headers go with every call. */
    protected boolean isAuthRequired() {
        return true;
    }

    @Override
    public String getFullUrl() {
        SPUserInfo user = currentUser();
        SPEnvironment target = environment != null ? environment
                : user != null && user.environment != null ? user.environment : OkHttpUtils.getEnvironment();
        return target.getBaseUrl() + getEndpoint();
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        SPUserInfo user = currentUser();
        UnreadSummary.addKeyHeaders(user, apiKey, headers);
        if (isAuthRequired()) {
            UnreadSummary.addAuthHeaders(user, headers);
        }
        return headers;
    }

    @Override
    public ResponseParser<JsonElement> getResponseParser() {
        return new DrawableView.Presenter.JsonResponseParser();
    }

    @Override
    public VolleyError decorateError(Context context, VolleyError error) {
        VolleyError decorated = super.decorateError(context, error);
        ApiResponse<JsonElement> response = withJsonBody(decorated.networkResponse);
        if (response != null && response.body.isJsonObject()) {
            JsonObject json = response.body.getAsJsonObject();
            if (json.has("error") && json.get("error").isJsonObject()) {
                JsonObject apiError = json.getAsJsonObject("error");
                String message = JsonFields.getString(apiError, "message");
                return new SPApiVolleyError(JsonFields.getInt(apiError, "code", -1), message != null ? message : "", response);
            }
        }
        return decorated;
    }

    private static SPUserInfo currentUser() {
        SessionSource session = SessionManager.getSession();
        return session != null ? session.getUserInfo() : null;
    }
}
