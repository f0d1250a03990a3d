package app.ui;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The batch itself is sent with method 1 and a JSON body, but every entry in it is a GET.
 */
public class BatchRequest<T> extends CacheableRequest<T> {
    protected final ArrayList<CacheableRequest> requests = new ArrayList<>();
    private JsonArray requestItems = new JsonArray();

    public BatchRequest() {
        super(1);
    }
    /**
     * Entries in requests and requestItems are added together, so the n-th response element
     * belongs to the n-th request.
     */
    public final void addRequest(CacheableRequest request) {
        if (request.method != 0)
            throw new IllegalArgumentException("You can only batch GET-requests");
        requests.add(request);
        JsonObject item = new JsonObject();
        item.addProperty("method", "GET");
        item.addProperty("url", request.getUrl());
        requestItems.add(item);
    }


    @Override
    public final byte[] getBody() {
        JsonObject content = new JsonObject();
        content.add("requests", requestItems);
        return content.toString().getBytes();
    }

    @Override
    public final String getBodyContentType() {
        return "application/json";
    }

    @Override
    protected final String getApiPath() {
        return "batch.json";
    }

    @Override
    public T parseResponse(Context context, ApiResponse<JsonElement> args) {
        // The body must be a JSON array. Each element is handed to its subrequest with the batch's
        // status code, headers and receive time.
        Iterator<JsonElement> it = args.body.getAsJsonArray().iterator();
        int count = 0;
        while (it.hasNext()) {
            try {
                // Create a fake response for subrequests, and handle it in their context
                ApiResponse response = new ApiResponse(args.statusCode, it.next(), args.headers, args.cached);
                requests.get(count).parseResponse(context, response);
            } catch (Exception e) {
                // A failing subrequest, or an element with no matching request, is logged and
                // skipped, and the rest still load.
                Logger.warning("BATCH", e.getMessage(), e);
            }
            count++;
        }
        return null;
    }
}
