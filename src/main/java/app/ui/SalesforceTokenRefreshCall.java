/*
 * Trades the session's Salesforce refresh token for a new access token with the OAuth
 * refresh_token grant, sending the given client id and secret. getUrl picks the endpoint from a
 * system property, then the user's environment type, then production, and the call runs at
 * immediate priority. parseResponse writes the new access token and instance URL into the
 * session's auth info and saves the user info.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.evleno.api.exceptions.SPApiVolleyError;
import com.evleno.login.model.SalesforceAuthInfo;
import com.evleno.model.SPUserInfo;
import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;


public final class SalesforceTokenRefreshCall extends BaseParamCall {

    public SalesforceTokenRefreshCall(final String clientId, final String clientSecret) {
        // The token is read when the call is built, so the session needs user info with Salesforce
        // auth info at that point.
        final String refreshToken = SessionManager.getSession().getUserInfo().salesforceAuthInfo.refreshToken;
        params.put("refresh_token", refreshToken);
        params.put("grant_type", "refresh_token");
        params.put("format", "json");
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
    }

    @Override
    public final String getUrl() {
        // A setting points the call at another Salesforce login server (the stub server in tests and runs).
        final String setting = System.getProperty(URL.PROPERTY);
        if (!TextUtils.isEmpty(setting)) {
            // A property value V yields V followed by /services/oauth2/token, the path the two
            // built-in URLs also end with.
            return setting + URL.TOKEN_PATH;
        }
        // Environment 3 uses the Salesforce sandbox
        if (SessionManager.getSession().getUserInfo().environment.getType() == 3) {
            return URL.SANDBOX;
        }
        return URL.PRODUCTION;
    }

    @Override
    public final Request.Priority getPriority() {
        return Request.Priority.IMMEDIATE;
    }

    @Override
    public final Object parseResponse(Context context, ApiResponse response) throws VolleyError {
        // response.body must be a JSON object, or the cast throws.
        final JsonObject result = (JsonObject) response.body;
        final String accessToken = JsonFields.getString(result, "access_token");
        final String instanceUrl = JsonFields.getString(result, "instance_url");

        // A missing or empty value aborts with an error before the session is touched.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(instanceUrl)) {
            throw new SPApiVolleyError("Access token OR refresh token is empty!");
        }

        final SPUserInfo userInfo = SessionManager.getSession().getUserInfo();
        final SalesforceAuthInfo authInfo = userInfo.salesforceAuthInfo;

        // The stored refresh token stays as it was; only the access token and service URL change
        // before saving.
        authInfo.accessToken = accessToken;
        authInfo.serviceUrl = instanceUrl;
        SPUserInfo.save(context, userInfo);
        return null;
    }

    public static final class URL {
        /** System property holding a Salesforce login server's base URL, used instead of Salesforce's. */
        public static final String PROPERTY = "evleno.salesforceLoginUrl";

        private static final String TOKEN_PATH = "/services/oauth2/token";

        private static final String PRODUCTION = "https://login.salesforce.com/services/oauth2/token";
        private static final String SANDBOX = "https://test.salesforce.com/services/oauth2/token";
    }
}
