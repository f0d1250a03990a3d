package app.ui;

import com.evleno.volley.Request;

/**
 * A GET that fetches one page; when a page comes back full, deliverResult queues the request for
 * the next page on the same queue, with the same listeners.
 */
public abstract class PagedApiRequest<T> extends JsonApiRequest<T> {

    public PagedApiRequest() {
        super(0);
    }

    /** The request for the page after this one. */
    protected abstract Request<?> buildRequest();

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected final void deliverResult() {
        Request next = buildRequest();
        next.responseListener = responseListener;
        next.errorListener = errorListener;
        next.tag = tag;
        (requestQueue != null ? requestQueue : V3ApiClient.Holder.instance.requestQueue).add(next);
    }
}
