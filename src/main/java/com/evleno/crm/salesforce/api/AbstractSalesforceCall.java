/*
 * Base for authenticated Salesforce REST calls: subclasses supply only the HTTP method and an API
 * path. This class builds the URL from the session's Salesforce service URL, adds a bearer token
 * header, sends the params map as a JSON body and parses replies as JSON. After each response or
 * error it posts a RequestFinishedEvent on the event bus, and a 401 also posts
 * SalesforceAuthorizationFailedEvent carrying the failed call.
 */
package com.evleno.crm.salesforce.api;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.lib.volley.events.RequestFinishedEvent;
import com.evleno.login.model.SalesforceAuthInfo;
import com.evleno.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import app.ui.EventBus;
import app.ui.DrawableView;
import app.ui.ResponseParser;
import app.ui.SessionManager;
import app.ui.Task;

public abstract class AbstractSalesforceCall<T> extends Task<JsonElement, T> {
    public AbstractSalesforceCall(final int method) {
        super(method);
    }


    @Override
    public final String getFullUrl() {
        final SalesforceAuthInfo authInfo = SessionManager.getInstance().getUserInfo().salesforceAuthInfo;
        // Without complete auth info the URL is empty instead of a partial address. The ternary
        // adds a slash only when serviceUrl lacks one, so both forms give a single separator
        // before the versioned data path.
        if (authInfo.isIncomplete()) {
            return "";
        }
        return authInfo.serviceUrl + (authInfo.serviceUrl.endsWith("/") ? "" : "/") + "services/data/v29.0/" + getApiPath();
    }

    protected abstract String getApiPath();


    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();
        // The token is read from the session each time this method runs, not stored in the call.
        params.put("Authorization", "Bearer " + SessionManager.getInstance().getUserInfo().salesforceAuthInfo.accessToken);
        return params;
    }


    @Override
    public final byte[] getBody() {
        final JsonObject bodyElement = new JsonObject();
        // Every value goes through String.valueOf, so numbers and booleans are sent as JSON
        // strings (5 becomes "5"), and a null value becomes the string "null".
        for (Map.Entry<String, Object> param : params.entrySet()) {
            bodyElement.addProperty(param.getKey(), String.valueOf(param.getValue()));
        }
        try {
            return bodyElement.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }


    @Override
    public final String getBodyContentType() {
        return "application/json; charset=UTF-8";
    }


    @Override
    public final ResponseParser<JsonElement> getResponseParser() {
        return new DrawableView.Presenter.JsonResponseParser();
    }


    @Override
    public final void deliverResponse(T response) {
        super.deliverResponse(response);
        EventBus.getDefault().post(new RequestFinishedEvent(this));
    }


    @Override
    public final void deliverError(VolleyError error) {
        super.deliverError(error);
        // The error event carries -1 and an empty string, unlike the success event, which is built
        // from the call alone.
        EventBus.getDefault().post(new RequestFinishedEvent(this, -1, ""));
    }


    @Override
    public final VolleyError decorateError(Context context, VolleyError stdVolleyError) {
        final VolleyError ourError = super.decorateError(context, stdVolleyError);
        if (ourError.networkResponse != null && ourError.networkResponse.statusCode == 401) {
            EventBus.getDefault().post(new SalesforceAuthorizationFailedEvent(this));
        }
        return ourError;
    }


    public static final class SalesforceRefreshTokenFailedEvent {}


    public static final class SalesforceAuthorizationFailedEvent {
        public final AbstractSalesforceCall<?> requestToQueueAgain;


        public SalesforceAuthorizationFailedEvent(final AbstractSalesforceCall<?> requestToQueueAgain) {
            this.requestToQueueAgain = requestToQueueAgain;
        }
    }
}
