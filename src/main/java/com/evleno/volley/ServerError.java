package com.evleno.volley;

import app.ui.HttpResponse;

/**
 * Indicates that the server responded with an error.
 */
public class ServerError extends VolleyError {

    /**
     * Keeps the server's error response as networkResponse.
     */
    public ServerError(HttpResponse r) {
        super(r);
    }

    public ServerError() {
        super();
    }
}
