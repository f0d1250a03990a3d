/*
 * A Volley error type for a cancelled search. Every constructor passes true as the last argument
 * to VolleyError, and the no-argument form supplies a default message.
 */
package com.evleno.search.exceptions;

import com.evleno.volley.VolleyError;

public class SearchCancelledException extends VolleyError {
    public SearchCancelledException() {
        super("Search was cancelled.", true);
    }

    public SearchCancelledException(String message) {
        super(message, true);
    }

    public SearchCancelledException(String message, Throwable throwable) {
        super(message, throwable, true);
    }

    public SearchCancelledException(Throwable throwable) {
        super(throwable, true);
    }
}
