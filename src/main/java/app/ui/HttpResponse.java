/*
 * Plain holder for an HTTP status code, body bytes, headers and a from-cache flag; the
 * two-argument constructor assumes status 200 and not cached.
 */
package app.ui;

import java.util.Map;

public class HttpResponse {
    public int statusCode;
    public byte[] body;
    public Map<String, String> headers;
    public boolean cached;

    public HttpResponse() {
    }

    public HttpResponse(int statusCode, byte[] body, Map<String, String> headers, boolean cached) {
        this.statusCode = statusCode;
        this.body = body;
        this.headers = headers;
        this.cached = cached;
    }

    public HttpResponse(byte[] body, Map<String, String> headers) {
        this(200, body, headers, false);
    }
}
