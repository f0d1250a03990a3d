/*
 * Base class for V3 API tasks. It builds the URL from the session's user info plus a subclass
 * path, adds auth headers on each call, and reports on the default EventBus. Every delivered
 * response or error is followed by a RequestFinishedEvent.
 */
package com.evleno.api.v3;

import android.content.Context;

import com.evleno.lib.volley.events.RequestFinishedEvent;
import com.evleno.model.SPUserInfo;
import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import app.ui.EventBus;
import app.ui.ResponseParser;
import app.ui.SessionManager;
import app.ui.EvlenoRetryPolicy;
import app.ui.Task;
import app.ui.UnreadSummary;

public abstract class AbstractV3Request<RequestResponseType, HandledResponseType> extends Task<RequestResponseType, HandledResponseType> {

    public static final class ApiV3AuthFailedEvent {
        /**
         * Holds the failed request itself, so a listener can queue it again.
         */
        public final Request<?> requestToQueueAgain;

        public ApiV3AuthFailedEvent(Request<?> requestToQueueAgain) {
            this.requestToQueueAgain = requestToQueueAgain;
        }
    }

    public static final class ApiV3RefreshFailedEvent {
    }

    public AbstractV3Request(int method) {
        super(method);

        // Every V3 request starts with a EvlenoRetryPolicy; a subclass can replace it after
        // calling super.
        this.retryPolicy = new EvlenoRetryPolicy();
    }

    @Override
    public Map<String, String> getHeaders() {
        // Builds a fresh map on each call, filled from the current session user info every time
        // headers are read.
        Map<String, String> oauthHeaders = new HashMap<>();
        UnreadSummary.addAuthHeaders(SessionManager.getInstance().getUserInfo(), oauthHeaders);
        return oauthHeaders;
    }

    @Override
    public final String getFullUrl() {
        SPUserInfo userInfo = SessionManager.getInstance().getUserInfo();

        // Plain string concatenation with no separator added, so getApiPath must begin with any
        // separator the base URL lacks.
        return userInfo.environment.getBaseUrl(userInfo.organisationAlias) + getApiPath();
    }

    @Override
    public ResponseParser<RequestResponseType> createParser() {
        return null;
    }

    protected abstract String getApiPath();

    @Override
    public final VolleyError decorateError(Context context, VolleyError volleyError) {
        VolleyError error = super.decorateError(context, volleyError);
        // Only a 401 that has a network response posts the auth-failed event; the decorated error
        // is returned either way.
        if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            EventBus.getDefault().post(new ApiV3AuthFailedEvent(this));
        }
        return error;
    }

    @Override
    public final void deliverResponse(HandledResponseType response) {
        super.deliverResponse(response);
        EventBus.getDefault().post(new RequestFinishedEvent(this));
    }

    @Override
    public final void deliverError(VolleyError error) {
        super.deliverError(error);
        // Errors post the finished event with -1 and an empty string, unlike the success path,
        // which uses the single-argument form.
        EventBus.getDefault().post(new RequestFinishedEvent(this, -1, ""));
    }
}
