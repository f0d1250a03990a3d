/*
 * A FrameLayout with its three standard constructors, each passing its arguments unchanged to
 * FrameLayout; it adds no behaviour of its own.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Base of the width-constrained layouts: a FrameLayout. */
public class ConstrainedFrameLayout extends FrameLayout {
    public ConstrainedFrameLayout(Context context) {
        super(context);
    }

    public ConstrainedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstrainedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
