package com.evleno.volley;

import app.ui.HttpResponse;

/**
 * Indicates that there was a network error when performing a Volley request.
 */
public class NetworkError extends VolleyError {
    public NetworkError() {
        super();
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }

    /**
     * Keeps the failed HTTP response readable as networkResponse.
     */
    public NetworkError(HttpResponse response) {
        super(response);
    }
}
