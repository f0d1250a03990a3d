package com.evleno.volley;

/**
 * Indicates that there was a network error when performing a Volley request.
 */
public class NoConnectionError extends NetworkError {
    /**
     * Extends NetworkError, so handlers catching NetworkError also receive this.
     */
    public NoConnectionError() {
        super();
    }

    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
