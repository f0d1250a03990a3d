/*
 * Runs a request synchronously through OkHttp and turns the reply into an HttpResponse. A per-call
 * client derived from the given one carries the retry policy's current timeout. The call gets the
 * request's headers merged with the additional ones, a body from getBody and getBodyContentType,
 * and a method picked from the request's numeric method code. The response headers are copied into
 * a case-insensitive map, and the body is read fully before the response is closed.
 */
package app.ui;

import com.evleno.volley.AuthFailureError;
import com.evleno.volley.Request;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HttpStack on OkHttp: the request's method, url, headers and body, with its retry policy's
 * current timeout.
 */
public final class OkHttpClientStack implements HttpStack {
    private final OkHttpClient client;

    public OkHttpClientStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // newBuilder derives a new client from the given one, so the timeouts set here affect only
        // this call and leave the shared client unchanged.
        OkHttpClient.Builder clientBuilder = client.newBuilder();
        if (request.retryPolicy != null) {
            // Connect, read and write all get the same value; for example, a current timeout of
            // 2500 gives 2500 ms for each.
            int timeout = request.retryPolicy.getCurrentTimeout();
            clientBuilder.connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS);
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        Map<String, String> sent = new TreeMap<>(request.getHeaders());
        // The additional headers are applied after the request's own, so where both have the same
        // name, the additional value wins.
        sent.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : sent.entrySet()) {
            // A header without a value (e.g. no device id on this device) is left out.
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        byte[] body = request.getBody();
        // A null body becomes an empty array, so the methods that need a body always receive one.
        RequestBody requestBody = RequestBody.create(MediaType.parse(request.getBodyContentType()), body != null ? body : new byte[0]);
        // The method codes map as 0 GET, 1 POST, 2 PUT, 3 DELETE, 4 HEAD and 7 PATCH. Any other
        // code is sent as POST when there is a body and as GET when there is none.
        switch (request.method) {
            case 0: builder.get(); break;
            case 1: builder.post(requestBody); break;
            case 2: builder.put(requestBody); break;
            case 3: if (body != null) builder.delete(requestBody); else builder.delete(); break;
            case 4: builder.head(); break;
            case 7: builder.patch(requestBody); break;
            default: if (body != null) builder.post(requestBody); else builder.get(); break;
        }
        // Try-with-resources closes the response, so the body has to be read inside this block.
        try (Response response = clientBuilder.build().newCall(builder.build()).execute()) {
            // The map is case-insensitive, so a lookup of content-type matches however the server
            // spelled it. A repeated header keeps only the value that response.header returns for
            // it.
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String name : response.headers().names()) {
                headers.put(name, response.header(name));
            }
            ResponseBody responseBody = response.body();
            return new HttpResponse(response.code(), responseBody != null ? responseBody.bytes() : new byte[0], headers, false);
        }
    }
}
