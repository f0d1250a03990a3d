/*
 * Adds no behaviour. Each constructor forwards its arguments unchanged to AppCompatImageView,
 * covering creation in code, inflation from XML and inflation with a default style.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatImageView;

/** Base of the app's image views: an AppCompatImageView. */
public class BaseImageView extends AppCompatImageView {
    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
