package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class DrawableClickEditText extends TintedEditText {
    private OnRightDrawableClickedListener rightDrawableListener;
    private final int touchSlop;

    public interface OnRightDrawableClickedListener {
        /**
         * Called when the right drawable is clicked
         */
        public boolean onClick(DrawableClickEditText clickedView);
    }

    public DrawableClickEditText(final Context context) {
        this(context, null);
    }

    public DrawableClickEditText(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableClickEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRightDrawableClickedListener(final OnRightDrawableClickedListener listener) {
        this.rightDrawableListener = listener;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                Drawable[] drawables = getCompoundDrawables();
                // Index 2 of getCompoundDrawables is the right drawable.
                if (drawables[2] != null) {
                    int touchX = (int) event.getX();
                    // The hit zone starts at the width minus right padding, icon width and touch
                    // slop. E.g. width 500, padding 16, icon 48 and slop 8 accept touches at x >=
                    // 428.
                    boolean tappedX = touchX >= getWidth() - getPaddingRight() - drawables[2].getIntrinsicWidth() - touchSlop;
                    // The listener's return value is not used.
                    if (tappedX && rightDrawableListener != null) {
                        //We've tapped the X
                        rightDrawableListener.onClick(this);
                        // Turn the ACTION_DOWN into ACTION_CANCEL and consume nothing further
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        // Returning false for the down event means the rest of this gesture is not
                        // delivered to this view.
                        return false;
                    }
                }
                break;
            }
        }

        // Touches outside the zone, or with no listener, get normal EditText handling.
        return super.onTouchEvent(event);
    }

}
