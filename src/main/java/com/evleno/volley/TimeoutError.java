package com.evleno.volley;

/**
 * Indicates that the request timed out.
 */
@SuppressWarnings("serial")
public class TimeoutError extends VolleyError {
    /**
     * Carries neither response nor cause; wasCancelled always returns false.
     */
    public TimeoutError() {
        super();
    }
}
