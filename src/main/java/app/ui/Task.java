package app.ui;

import android.content.Context;
import android.net.Uri;

import com.evleno.volley.ParseError;
import com.evleno.volley.Request;
import com.evleno.volley.ServerError;
import com.evleno.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Base of the app's API calls. Params go in the query for GET and DELETE and in the form body
 * otherwise (multipart when a param is a File). The reply's body is parsed by getResponseParser (or handed to createParser's parser
 * instead) and turned into the result by parseResponse.
 */
public abstract class Task<RequestResponseType, HandledResponseType> extends Request<HandledResponseType> {

    private final String boundary = UUID.randomUUID().toString();

    public Task(int method) {
        super(method);
    }

    /** The address without query; the one given to the constructor unless overridden. */
    public String getFullUrl() {
        return super.getUrl();
    }

    @Override
    public String getUrl() {
        String url = getFullUrl();
        if (url == null || !sendsParamsInQuery() || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        return builder.build().toString();
    }

    @Override
    public byte[] getBody() {
        if (sendsParamsInQuery()) {
            return null;
        }
        if (!hasFileParam()) {
            return super.getBody();
        }
        // A File param goes as a multipart part with its file name; the other params as fields.
        MultipartBody.Builder builder = new MultipartBody.Builder(boundary).setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (param.getValue() instanceof File) {
                File file = (File) param.getValue();
                builder.addFormDataPart(param.getKey(), file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
            } else {
                builder.addFormDataPart(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        Buffer buffer = new Buffer();
        try {
            builder.build().writeTo(buffer);
        } catch (IOException e) {
            throw new IllegalStateException("Could not read a file param", e);
        }
        return buffer.readByteArray();
    }

    @Override
    public String getBodyContentType() {
        return !sendsParamsInQuery() && hasFileParam() ? "multipart/form-data; boundary=" + boundary : super.getBodyContentType();
    }

    private boolean hasFileParam() {
        for (Object value : params.values()) {
            if (value instanceof File) {
                return true;
            }
        }
        return false;
    }

    private boolean sendsParamsInQuery() {
        return method == 0 || method == 3;
    }

    /** Parses the reply's body into the raw type handed to parseResponse. */
    public abstract ResponseParser<RequestResponseType> getResponseParser();

    /** A parser that takes the reply instead of getResponseParser (parseResponse then gets no body); none by default. */
    public ResponseParser<?> createParser() {
        return null;
    }

    /** Turns the parsed reply into the request's result. */
    public abstract HandledResponseType parseResponse(Context context, ApiResponse<RequestResponseType> response) throws VolleyError;

    @Override
    public app.ui.Response<HandledResponseType> parseNetworkResponse(Context context, HttpResponse response) throws VolleyError {
        Map<String, String> headers = response.headers != null ? response.headers : Collections.<String, String>emptyMap();
        Response reply = new Response.Builder()
                .request(new okhttp3.Request.Builder().url(getUrl()).build())
                .protocol(Protocol.HTTP_1_1)
                .code(response.statusCode)
                .message("")
                .headers(Headers.of(headers))
                .body(ResponseBody.create(null, response.body != null ? response.body : new byte[0]))
                .build();
        try {
            RequestResponseType body = null;
            ResponseParser<?> parser = createParser();
            if (parser != null) {
                parser.parse(reply);
            } else {
                body = getResponseParser().parse(reply);
            }
            HandledResponseType result = parseResponse(context, new ApiResponse<>(response.statusCode, body, headers, response.cached));
            return new app.ui.Response<>(result, cacheable ? toCacheEntry(response, headers) : null);
        } catch (IOException e) {
            throw new ParseError(e);
        } finally {
            reply.close();
        }
    }

    /** A server error whose body is JSON gets it parsed, as an ApiResponse. */
    @Override
    public VolleyError decorateError(Context context, VolleyError error) {
        if (error.getClass() == ServerError.class) {
            ApiResponse<JsonElement> response = withJsonBody(error.networkResponse);
            if (response != null) {
                return new ServerError(response);
            }
        }
        return error;
    }

    /** The response with its body parsed as JSON, or null when there is no JSON body. */
    static ApiResponse<JsonElement> withJsonBody(HttpResponse response) {
        if (response == null) {
            return null;
        }
        if (response instanceof ApiResponse) {
            Object body = ((ApiResponse<?>) response).body;
            return body instanceof JsonElement ? new ApiResponse<>(response.statusCode, (JsonElement) body, response.headers, response.cached) : null;
        }
        if (response.body == null || response.body.length == 0) {
            return null;
        }
        try {
            JsonElement json = new JsonParser().parse(new String(response.body, StandardCharsets.UTF_8));
            if (!json.isJsonObject() && !json.isJsonArray()) {
                return null;
            }
            return new ApiResponse<>(response.statusCode, json, response.headers, response.cached);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Cache entry for the reply: fresh for the max-age its Cache-Control gives, revalidated by ETag. */
    private static Cache.Entry toCacheEntry(HttpResponse response, Map<String, String> headers) {
        long now = System.currentTimeMillis();
        long maxAgeSeconds = 0;
        String cacheControl = headers.get("Cache-Control");
        if (cacheControl != null) {
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                if (token.startsWith("max-age=")) {
                    try {
                        maxAgeSeconds = Long.parseLong(token.substring(8));
                    } catch (NumberFormatException e) {
                        maxAgeSeconds = 0;
                    }
                }
            }
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.body;
        entry.etag = headers.get("ETag");
        entry.serverDate = now;
        entry.ttl = now + maxAgeSeconds * 1000;
        entry.softTtl = entry.ttl;
        entry.responseHeaders = headers;
        return entry;
    }
}
