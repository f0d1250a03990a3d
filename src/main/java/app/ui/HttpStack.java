package app.ui;

import com.evleno.volley.AuthFailureError;
import com.evleno.volley.Request;

import java.io.IOException;
import java.util.Map;

/**
 * Sends one request over HTTP and returns the raw reply.
 */
public interface HttpStack {
    HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError;
}
