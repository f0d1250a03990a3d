/*
 * Loads a remote thumbnail for a view into a BitmapDrawable sized to the view's bounds. Callers
 * set bounds, imageUrl and an optional cacheKey, then call loadImage. loadImage cancels any
 * request for an older URL and starts one through the shared image loader. When a bitmap arrives,
 * it installs the drawable with the view as its callback and notifies changeListener. imageRequest
 * tracks the current request, so repeated calls for the same URL do nothing.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;

import com.evleno.storage.PathManager;
import com.evleno.volley.VolleyError;

public final class ThumbnailLoader {

    public interface ImageChangeListener {
        void onImageChanged();
    }

    final View            view;
    public final Rect     bounds;
    public final float    density;

    public String         cacheKey;
    public String         imageUrl;
    public BitmapDrawable drawable;
    public BitmapRequestManager.ImageContainer imageRequest;
    public ImageChangeListener changeListener;

    private Paint        borderPaint;
    private BitmapRequestManager  imageLoader;
    private int          fallbackWidth;
    private int          fallbackHeight;

    public ThumbnailLoader(View view) {
        this.view    = view;
        this.bounds  = new Rect();
        this.density = view.getResources().getDisplayMetrics().density;

        this.fallbackWidth  = 0;
        this.fallbackHeight = 0;

        if (!view.isInEditMode()) {
            AppState appState = AppState.getInstance();
            // The loader is created once and shared through AppState; in layout-editor edit mode
            // none is created and imageLoader stays null.
            if (appState.imageLoaderHolder == null) {
                PathManager pathManager = SessionManager.getInstance().getPathManager();
                appState.imageLoaderHolder = new ImageRequestManager(V3ApiClient.getInstance().requestQueue,
                        new DiskBackedImageCache(pathManager.catalogsPath));
            }

            imageLoader = appState.imageLoaderHolder;
        }
    }

    public final void clearDrawable() {
        if (drawable != null) {
            // Invalidating the old drawable asks its callback view to redraw before the reference
            // is dropped and the listener is told.
            drawable.invalidateSelf();;
        }
        drawable = null;
        if (changeListener != null) {
            changeListener.onImageChanged();
        }
    }

    public final Paint getBorderPaint() {
        if (borderPaint == null) {
            borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            // A 1dp stroke, created once on first use; at density 3 the border is 3px wide.
            borderPaint.setStrokeWidth(1.0F * density);
            borderPaint.setColor(Color.GRAY);
        }
        return borderPaint;
    }

    public final void loadImage(final boolean deferred) {
        // Empty bounds means the view has no size yet, so nothing is requested.
        if (bounds.isEmpty()) {
            return;
        }

        if (TextUtils.isEmpty(imageUrl)) {
            if (imageRequest != null) {
                imageRequest.cancelRequest();
                imageRequest = null;
            }

            clearDrawable();
            return;
        }

        // A request for the same URL is already loading or done, so nothing happens. A different
        // URL cancels the old request and drops its image before the new one starts.
        if ((imageRequest != null) && (imageRequest.requestUrl != null)) {
            if (imageRequest.requestUrl.equals(imageUrl)) {
                return;
            }
            imageRequest.cancelRequest();
            clearDrawable();
        }

        int width  = bounds.width();
        int height = bounds.height();
        // requestedUrl is captured so onError can tell whether imageRequest still belongs to this
        // call after imageUrl has changed.
        final String requestedUrl = imageUrl;
        imageRequest = imageLoader.get(imageUrl, cacheKey, new BitmapRequestManager.ImageListener() {

            @Override
            public final void onResponse(final BitmapRequestManager.ImageContainer response, boolean isImmediate) {
                // An immediate response comes from the cache during the get call itself. When
                // deferred is set, it is redelivered through view.post as non-immediate, so the
                // drawable is installed only after loadImage has returned.
                if (isImmediate && deferred) {
                    // deliver the cached response again on the next frame
                    final BitmapRequestManager.ImageListener listener = this;
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            this.imageListener.onResponse(response, false);
                        }

                        private BitmapRequestManager.ImageListener imageListener = listener;
                    });
                    return;
                }

                // A response without a bitmap is ignored, leaving the current drawable in place.
                if (response.bitmap != null) {
                    drawable = new BitmapDrawable(view.getResources(), response.bitmap);
                    // With the view as callback, invalidateSelf makes that view redraw.
                    drawable.setCallback(view);

                    if (drawable != null) {
                        drawable.invalidateSelf();;
                    }
                    if (changeListener != null) {
                        changeListener.onImageChanged();
                    }
                }
            }
            @Override
            public final void onError(VolleyError error) {
                // Clearing imageRequest only while it still holds the failed URL lets a later
                // loadImage retry that URL, and leaves any newer request alone.
                if ((imageRequest != null) && requestedUrl.equals(imageRequest.requestUrl)) {
                    imageRequest = null;
                }
            }
        }, width, height);
    }
}
