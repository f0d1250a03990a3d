package app.ui;

import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;

/**
 * An interface for performing requests.
 */
public interface Network {

    /**
     * Performs the specified request.
     * @param request Request to process
     * @return The response to the request
     */
    HttpResponse performRequest(Request<?> request) throws VolleyError;

}
