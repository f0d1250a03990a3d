package com.evleno.login.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.evleno.api.exceptions.SPApiVolleyError;
import com.evleno.login.model.LoginAuthInfo;

import app.ui.ApiResponse;
import app.ui.JsonApiRequest;
import app.ui.JsonFields;

/**
 * POST login: signs in with username and password to an organisation (or to the demo), and
 * changes an expired password when a new one is given. The reply carries the apiKey,
 * organisationId and userId, read into a LoginAuthInfo. AddAccountFlowImpl creates it by
 * reflection.
 */
public final class LoginCall extends JsonApiRequest {

    /**
     * @param force         sign in even when the account is in use elsewhere (error 40105)
     * @param newPassword   the password that replaces an expired one, or null
     */
    public LoginCall(String username, String password, String organisation, boolean force, String newPassword) {
        super(1);
        params.put("username", username);
        params.put("password", password);
        params.put("organisation", organisation);
        if (force) {
            params.put("force", true);
        }
        if (newPassword != null) {
            params.put("newPassword", newPassword);
        }
    }

    public LoginCall(boolean demo, String organisation) {
        super(1);
        params.put("demo", demo);
        params.put("organisation", organisation);
    }

    @Override
    protected final boolean isAuthRequired() {
        return false;
    }

    @Override
    protected final String getEndpoint() {
        return "login";
    }

    @Override
    public final Object parseResponse(Context context, ApiResponse response) {
        JsonObject json = (JsonObject) response.body;
        LoginAuthInfo authInfo = new LoginAuthInfo();
        authInfo.apiKey = JsonFields.getString(json, "apiKey");
        authInfo.organisationId = (int) JsonFields.getLong(json, "organisationId", 0L);
        try {
            authInfo.setUserId((int) JsonFields.getLong(json, "userId", 0L));
        } catch (LoginAuthInfo.LoginAuthInfoException e) {
            throw sneakyThrow(new SPApiVolleyError(e.getMessage()));
        }
        return authInfo;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
