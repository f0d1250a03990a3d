package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatTextView;

/** Base of the app's text views (tinted, sized and message views): an AppCompatTextView. */
public class ButtonBase extends AppCompatTextView {
    public ButtonBase(Context context) {
        super(context);
    }

    public ButtonBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
