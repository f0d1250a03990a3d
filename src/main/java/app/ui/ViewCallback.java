package app.ui;

import android.view.MotionEvent;

/** Receives the touches of the view it is attached to; true when the touch was used. */
public interface ViewCallback {
    boolean onTouchEvent(MotionEvent event);
}
