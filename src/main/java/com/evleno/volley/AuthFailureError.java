package com.evleno.volley;

import app.ui.HttpResponse;

/**
 * Error indicating that the server refused the request's credentials (401 or 403).
 */
@SuppressWarnings("serial")
public class AuthFailureError extends VolleyError {
    public AuthFailureError() {
        super();
    }

    public AuthFailureError(HttpResponse response) {
        super(response);
    }
}
