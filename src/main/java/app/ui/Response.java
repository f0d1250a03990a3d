/*
 * Result of parsing one request: either a value with an optional cache entry, or an error with the
 * other two fields null. intermediate, the only mutable field, marks a cache hit that a network
 * response will follow.
 */
package app.ui;

import com.evleno.volley.VolleyError;

public final class Response<T> {
    public final Cache.Entry cacheEntry;
    public final VolleyError error;
    public boolean intermediate = false;
    public final T result;

    public interface ErrorListener {
        void onError(VolleyError volleyError);
    }

    public interface ResponseListener<T> {
        void onResponse(T t);
    }

    public Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    public Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }
}
