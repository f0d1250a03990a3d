/*
 * Reports a request's current timeout and retry count; retry may throw VolleyError.
 */
package app.ui;

import com.evleno.volley.VolleyError;

public interface RetryPolicy {
    int getCurrentTimeout();

    int getCurrentRetryCount();

    void retry(VolleyError volleyError) throws VolleyError;
}
