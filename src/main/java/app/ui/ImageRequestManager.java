/*
 * Creates the image requests that BitmapRequestManager runs. Each request decodes within the given
 * width and height, and on success stores the bitmap under hostHash. On failure it removes the
 * pending entry for that key and finishes it with the error. AuthorizedImageRequest sends headers
 * built from the current session and posts an auth-failed event on a 401 response.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evleno.api.v3.AbstractV3Request;
import com.evleno.model.SPUserInfo;
import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public final class ImageRequestManager extends BitmapRequestManager {

    public ImageRequestManager(RequestQueue requestQueue, BitmapCache bitmapCache) {
        super(requestQueue, bitmapCache);
    }

    @Override
    protected final Request<?> createRequest(final String requestUrl, final String hostHash, int width, int height) {
        // Decodes to RGB_565, two bytes per pixel with no alpha channel.
        return new AuthorizedImageRequest(requestUrl,
                new Response.ResponseListener<Bitmap>() {
                    @Override
                    public final void onResponse(Bitmap response) {
                        ImageRequestManager.this.storeBitmap(hostHash, response);
                    }
                },
                width, height,
                 Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                        @Override
                        public final void onError(VolleyError error) {
                            // Removing first means only the first error for a key finishes it; if
                            // the entry is already gone, nothing happens.
                            final PendingRequest pendingRequest = pendingRequests
                                    .remove(hostHash);

                            if (pendingRequest != null) {
                                pendingRequest.error = error;
                                ImageRequestManager.super.finishRequest(hostHash,
                                        pendingRequest);
                            }
                        }
                    }
        );
    }

    public final class AuthorizedImageRequest extends BaseImageRequest {
        private ImageRequestManager owner = ImageRequestManager.this;

        public AuthorizedImageRequest(String url, Response.ResponseListener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
            super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
            retryPolicy = new EvlenoRetryPolicy();
        }

        @Override
        public final VolleyError decorateError(Context context, VolleyError error) {
            error = super.decorateError(context, error);
            // Only a 401 status posts the auth-failed event, carrying this request; the decorated
            // error is returned either way.
            if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                EventBus.getDefault().post(new AbstractV3Request.ApiV3AuthFailedEvent(this));
            return error;
        }

        @Override
        public final Map<String, String> getHeaders() {
            // Headers are built fresh from the current session on each call, so a changed key
            // applies to the next request.
            Map<String, String> headers = new HashMap<String, String>();
            SPUserInfo userInfo = SessionManager.getInstance().getUserInfo();
            UnreadSummary.addKeyHeaders(userInfo, null, headers);
            // The key header is added only when user info exists and apiKey is non-empty.
            if (userInfo != null && !TextUtils.isEmpty(userInfo.apiKey)) {
                headers.put("EvlenoAuthorizationKey", userInfo.apiKey);
            }
            UnreadSummary.addAuthHeaders(userInfo, headers);
            return headers;
        }
    }
}
