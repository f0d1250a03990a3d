package app.ui;

import java.util.Map;

/**
 * An HTTP response with its parsed body.
 */
public class ApiResponse<T> extends HttpResponse {
    public final T body;

    public ApiResponse(int statusCode, T body, Map<String, String> headers, boolean cached) {
        super(statusCode, null, headers, cached);
        this.body = body;
    }
}
