package com.evleno.volley;

import app.ui.HttpResponse;

/**
 * Indicates that there was an error parsing the response.
 */
public class ParseError extends VolleyError {
	/**
	 * Keeps the response whose body failed to parse as networkResponse.
	 */
	public ParseError(HttpResponse r) {
		super(r);
	}
	
    public ParseError() {
		super();
	}
    public ParseError(Throwable cause) {
		super(cause);
	}
}
