package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InterceptTouchView extends BaseImageView {
    public InterceptTouchView(Context context) {
        this(context, null);
    }

    public InterceptTouchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterceptTouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On ACTION_DOWN it asks the parent not to intercept, so the whole gesture stays with
        // this view instead of being taken by a scrolling parent.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }
}
