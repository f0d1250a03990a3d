/*
 * Sends a request through the HttpStack in a loop that ends with a response or a thrown error.
 * Each attempt adds conditional headers from the request's cache entry. A 304 is answered from the
 * cache, and any other status outside 200 to 299 goes to the same IOException handler as transport
 * failures. Timeouts and 401 or 403 answers hand an error to the retry policy and loop again, so
 * the loop stops only when retry throws.
 */
package app.ui;

import android.os.SystemClock;

import com.evleno.volley.AuthFailureError;
import com.evleno.volley.NoConnectionError;
import com.evleno.volley.Request;
import com.evleno.volley.ServerError;
import com.evleno.volley.TimeoutError;
import com.evleno.volley.VolleyError;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Network over an HttpStack: revalidates cached entries, maps failures to VolleyErrors and retries
 * timeouts and auth failures while the request's retry policy allows.
 */
public class BasicNetwork implements Network {
    private final HttpStack stack;

    public BasicNetwork(HttpStack stack) {
        this.stack = stack;
    }

    @Override
    public HttpResponse performRequest(Request<?> request) throws VolleyError {
        while (true) {
            HttpResponse response = null;
            try {
                // Rebuilt on every pass, so each retry sends the same validators.
                Map<String, String> headers = new HashMap<>();
                Cache.Entry entry = request.cacheEntry;
                if (entry != null) {
                    if (entry.etag != null) {
                        headers.put("If-None-Match", entry.etag);
                    }
                    // A serverDate of 0 or less counts as unknown and sends no If-Modified-Since.
                    if (entry.serverDate > 0) {
                        // HTTP dates use GMT and English day and month names, hence the fixed
                        // Locale.US and time zone.
                        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                        format.setTimeZone(TimeZone.getTimeZone("GMT"));
                        headers.put("If-Modified-Since", format.format(new Date(entry.serverDate)));
                    }
                }
                long sentAt = SystemClock.elapsedRealtime();
                response = stack.performRequest(request, headers);
                // Times only the stack call, on a clock that does not jump when the wall clock is
                // changed.
                request.elapsedTime = SystemClock.elapsedRealtime() - sentAt;
                // A 304 with no cache entry falls through to the range check below and ends as a
                // ServerError.
                if (response.statusCode == 304 && entry != null) {
                    // Not modified: the cached body answers, with the fresh headers over the stored ones.
                    Map<String, String> merged = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                    // Case-insensitive keys let a fresh "etag" replace a stored "ETag" rather than
                    // sitting beside it.
                    merged.putAll(entry.responseHeaders);
                    merged.putAll(response.headers);
                    return new HttpResponse(200, entry.data, merged, true);
                }
                if (response.statusCode < 200 || response.statusCode > 299) {
                    // Thrown so the handler below, seeing a non-null response, treats it as an
                    // HTTP failure rather than a lost connection.
                    throw new IOException("Unexpected response code " + response.statusCode + " for " + request.getUrl());
                }
                return response;
            } catch (SocketTimeoutException e) {
                // SocketTimeoutException is an IOException, so it must be caught first to be
                // retried instead of reported as no connection.
                request.retryPolicy.retry(new TimeoutError());
            } catch (IOException e) {
                // No response means the stack threw before any answer arrived.
                if (response == null) {
                    throw new NoConnectionError(e);
                }
                if (response.statusCode == 401 || response.statusCode == 403) {
                    request.retryPolicy.retry(new AuthFailureError(response));
                } else {
                    throw new ServerError(response);
                }
            }
        }
    }
}
