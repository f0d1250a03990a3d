package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.evleno.volley.ParseError;
import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads images over the request queue into a bitmap cache (the app's copy of Volley's image
 * loader). One network request serves every caller that asks for the same cache key while it runs;
 * replies are handed out together on the main thread, 100 ms after they arrive.
 */
public abstract class BitmapRequestManager {
    private final RequestQueue requestQueue;
    private final BitmapCache cache;
    private final Handler handler = new Handler(Looper.getMainLooper());
    protected final HashMap<String, PendingRequest> pendingRequests = new HashMap<>();
    private final HashMap<String, PendingRequest> finishedRequests = new HashMap<>();
    private Runnable deliverRunnable;

    public BitmapRequestManager(RequestQueue requestQueue, BitmapCache cache) {
        this.requestQueue = requestQueue;
        this.cache = cache;
    }

    /** The request that fetches url for cacheKey; it must end in storeBitmap or finishRequest. */
    protected abstract Request<?> createRequest(String url, String cacheKey, int maxWidth, int maxHeight);

    /**
     * A cached bitmap is handed to the listener at once (isImmediate true). Otherwise the listener
     * first gets an empty container at once, then the bitmap or the error when the request ends.
     * Call on the main thread.
     */
    public ImageContainer get(String url, String cacheKey, ImageListener listener, int maxWidth, int maxHeight) {
        Bitmap cached = cache.getBitmap(cacheKey);
        if (cached != null) {
            ImageContainer container = new ImageContainer(cached, url, null, null);
            listener.onResponse(container, true);
            return container;
        }
        ImageContainer container = new ImageContainer(null, url, cacheKey, listener);
        listener.onResponse(container, true);

        PendingRequest pending = pendingRequests.get(cacheKey);
        if (pending == null) {
            pending = finishedRequests.get(cacheKey);
        }
        if (pending != null) {
            pending.containers.add(container);
            return container;
        }
        Request<?> request = createRequest(url, cacheKey, maxWidth, maxHeight);
        requestQueue.add(request);
        pendingRequests.put(cacheKey, new PendingRequest(request, container));
        return container;
    }

    /** Caches a fetched bitmap and hands it to everyone waiting for cacheKey. */
    protected void storeBitmap(String cacheKey, Bitmap bitmap) {
        cache.putBitmap(cacheKey, bitmap);
        PendingRequest pending = pendingRequests.remove(cacheKey);
        if (pending != null) {
            pending.bitmap = bitmap;
            finishRequest(cacheKey, pending);
        }
    }

    /** Hands the request's bitmap, or its error, to its waiting containers on the main thread. */
    protected void finishRequest(String cacheKey, PendingRequest pending) {
        finishedRequests.put(cacheKey, pending);
        if (deliverRunnable == null) {
            deliverRunnable = new Runnable() {
                @Override
                public void run() {
                    for (PendingRequest finished : finishedRequests.values()) {
                        for (ImageContainer container : finished.containers) {
                            if (container.listener == null) {
                                continue;
                            }
                            if (finished.error == null) {
                                container.bitmap = finished.bitmap;
                                container.listener.onResponse(container, false);
                            } else {
                                container.listener.onError(finished.error);
                            }
                        }
                    }
                    finishedRequests.clear();
                    deliverRunnable = null;
                }
            };
            handler.postDelayed(deliverRunnable, 100);
        }
    }

    /** Where loaded bitmaps are kept, by cache key. */
    public interface BitmapCache {
        Bitmap getBitmap(String key);

        void putBitmap(String key, Bitmap bitmap);
    }

    public interface ImageListener extends Response.ErrorListener {
        /** isImmediate is true for the call made inside get (bitmap null unless it was cached). */
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    /** One caller's request for an image; bitmap is set once it is loaded. */
    public final class ImageContainer {
        public Bitmap bitmap;
        public final String requestUrl;
        private final String cacheKey;
        private final ImageListener listener;

        ImageContainer(Bitmap bitmap, String requestUrl, String cacheKey, ImageListener listener) {
            this.bitmap = bitmap;
            this.requestUrl = requestUrl;
            this.cacheKey = cacheKey;
            this.listener = listener;
        }

        /** Stops delivery to this caller; the request is cancelled when nobody else waits for it. */
        public void cancelRequest() {
            if (listener == null) {
                return;
            }
            PendingRequest pending = pendingRequests.get(cacheKey);
            if (pending != null) {
                pending.containers.remove(this);
                if (pending.containers.isEmpty()) {
                    pending.request.canceled = true;
                    pendingRequests.remove(cacheKey);
                }
            } else {
                pending = finishedRequests.get(cacheKey);
                if (pending != null) {
                    pending.containers.remove(this);
                    if (pending.containers.isEmpty()) {
                        finishedRequests.remove(cacheKey);
                    }
                }
            }
        }
    }

    /** A running request and the containers waiting for it. */
    public static final class PendingRequest {
        final Request<?> request;
        final List<ImageContainer> containers = new ArrayList<>();
        Bitmap bitmap;
        public VolleyError error;

        PendingRequest(Request<?> request, ImageContainer container) {
            this.request = request;
            containers.add(container);
        }
    }

    /**
     * Decodes the reply into a bitmap no smaller than maxWidth x maxHeight (0 = no bound),
     * sampling large images down by powers of two.
     */
    public static class BaseImageRequest extends Request<Bitmap> {
        private final int maxWidth;
        private final int maxHeight;
        private final Bitmap.Config decodeConfig;

        public BaseImageRequest(String url, Response.ResponseListener<Bitmap> listener, int maxWidth, int maxHeight,
                                Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
            super(0, url, errorListener);
            this.responseListener = listener;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.decodeConfig = decodeConfig;
        }

        @Override
        public Priority getPriority() {
            return Priority.LOW;
        }

        @Override
        public Response<Bitmap> parseNetworkResponse(Context context, HttpResponse response) {
            byte[] data = response.body;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = decodeConfig;
            if (maxWidth > 0 || maxHeight > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                int sampleSize = 1;
                while ((maxWidth <= 0 || options.outWidth / (sampleSize * 2) >= maxWidth)
                        && (maxHeight <= 0 || options.outHeight / (sampleSize * 2) >= maxHeight)) {
                    sampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap == null) {
                return new Response<>(new ParseError(response));
            }
            return new Response<>(bitmap, null);
        }
    }
}
