package app.ui;

import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;

/**
 * Hands parsed responses and errors back to a request's listeners.
 */
public interface ResponseDelivery {
    void postResponse(Request<?> request, Response<?> response);

    void postResponseAndRun(Request<?> request, Response<?> response, Runnable runnable);

    void postError(Request<?> request, VolleyError error);
}
