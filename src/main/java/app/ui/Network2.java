package app.ui;

import com.evleno.volley.Request;

/**
 * An interface for performing requests.
 */
public interface Network2 {

    /**
     * Performs the specified request.
     * @param request Request to process
     * @return The response to the request
     */
    HttpResponse performRequest(Request<?> request);

}
