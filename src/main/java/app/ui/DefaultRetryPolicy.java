/*
 * Retry policy that grows the timeout on each retry and rethrows the error once the retry count
 * passes the limit; the default allows one retry starting from a 5000 ms timeout.
 */
package app.ui;

import com.evleno.volley.VolleyError;

public class DefaultRetryPolicy implements RetryPolicy {

    private static final int SOCKET_TIMEOUT_MS = 5000;

    private int currentTimeout;
    private int currentRetryCount;
    private final int maxRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy() {
        this(SOCKET_TIMEOUT_MS, 1, 1f);
    }

    public DefaultRetryPolicy(int initialTimeoutMs,
            int maxNumRetries, float backoffMultiplier) {
        this.currentTimeout = initialTimeoutMs;
        this.maxRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public final int getCurrentTimeout() {
        return currentTimeout;
    }

    @Override
    public final int getCurrentRetryCount() {
        return currentRetryCount;
    }

    @Override
    public final void retry(VolleyError error) throws VolleyError {
        currentRetryCount++;
        // The compound assignment casts the result back to int. With the defaults, 5000 becomes
        // 10000 on the first retry, which is allowed because the count 1 is not above 1. The
        // second retry raises the count to 2 and rethrows.
        currentTimeout += (currentTimeout * backoffMultiplier);
        if (!(currentRetryCount <= maxRetries)) {
            throw error;
        }
    }

}
