/*
 * Adds pinch, drag and double-tap zoom to an ImageView by switching it to matrix scaling and
 * driving its image matrix. baseMatrix fits the drawable into the view, zoomMatrix holds the
 * user's scale and pan in view coordinates, and apply composes the two into drawMatrix. onTouch
 * feeds every event to the scale detector and then to the gesture detector, whose callbacks call
 * zoomTo or translate zoomMatrix. update must run after the drawable or the view size changes, and
 * cleanup detaches the attacher.
 */
package app.ui;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Pinch, drag and double-tap zoom for an ImageView, through its image matrix. The image is fitted
 * into the view at zoom 1; a single tap goes to the tap listener.
 */
public final class ZoomAttacher implements View.OnTouchListener, GestureDetector.OnDoubleTapListener {
    /**
     * Upper bound for zoom; the lower bound is 1, the fitted size.
     */
    private static final float MAX_ZOOM = 4f;

    public interface OnTapListener {
        void onEnterFullscreen();
    }

    /**
     * Held weakly, so the attacher does not keep the view alive. cleanup sets it to null, after
     * which update, apply and cleanup do nothing.
     */
    public WeakReference<ImageView> imageViewRef;
    public GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    OnTapListener tapListener;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private float zoom = 1f;

    public ZoomAttacher(ImageView imageView) {
        imageViewRef = new WeakReference<>(imageView);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At zoom 1 a drag is not consumed and is left to the view's parent. The distances
                // are the previous position minus the current one, hence the negation.
                if (zoom <= 1f) {
                    return false;
                }
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                apply();
                return true;
            }
        });
        gestureDetector.setOnDoubleTapListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors multiply into the current zoom: zoom 2 with factor 1.5 asks for 3.
                zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /** Fits the current drawable into the view again, at zoom 1. */
    public void update() {
        ImageView imageView = imageViewRef == null ? null : imageViewRef.get();
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        baseMatrix.reset();
        // Without a drawable, an intrinsic width or a laid-out width, baseMatrix stays the
        // identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && imageView.getWidth() > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
            baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        }
        zoomMatrix.reset();
        zoom = 1f;
        apply();
    }

    private void zoomTo(float newZoom, float focusX, float focusY) {
        // Clamps to [1, 4], then scales by the ratio to the current zoom around the focus. For
        // example, zoom 3 pinched by 2 asks for 6, is clamped to 4, and posts a scale of 4/3.
        newZoom = Math.max(1f, Math.min(MAX_ZOOM, newZoom));
        zoomMatrix.postScale(newZoom / zoom, newZoom / zoom, focusX, focusY);
        zoom = newZoom;
        // Back at zoom 1 the accumulated pan is dropped too, so the image returns to its fitted
        // place.
        if (zoom == 1f) {
            zoomMatrix.reset();
        }
        apply();
    }

    private void apply() {
        ImageView imageView = imageViewRef == null ? null : imageViewRef.get();
        if (imageView != null) {
            drawMatrix.set(baseMatrix);
            // postConcat applies the zoom after the fit, so focus points and drag distances are in
            // view pixels.
            drawMatrix.postConcat(zoomMatrix);
            imageView.setImageMatrix(drawMatrix);
            if (imageView.getParent() != null) {
                // While zoomed, the parent is asked not to intercept touches, so drags pan the
                // image instead of scrolling the parent.
                imageView.getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
            }
        }
    }

    /** Drops the image view: no more touches are handled. */
    public void cleanup() {
        ImageView imageView = imageViewRef == null ? null : imageViewRef.get();
        if (imageView != null) {
            imageView.setOnTouchListener(null);
        }
        if (gestureDetector != null) {
            gestureDetector.setOnDoubleTapListener(null);
        }
        imageViewRef = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The scale detector is called first and on every event, so it sees events the gesture
        // detector consumes.
        boolean handled = scaleDetector.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event) || handled;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (tapListener != null) {
            tapListener.onEnterFullscreen();
            return true;
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Toggles between the fitted size and 2x around the tap point.
        zoomTo(zoom > 1f ? 1f : 2f, e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
