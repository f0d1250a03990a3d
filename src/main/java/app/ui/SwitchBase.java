/*
 * A SwitchCompat subclass whose constructors forward unchanged to the superclass, so layouts can
 * inflate it with or without a style attribute.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.SwitchCompat;

/** Base of the tinted switch: a SwitchCompat. */
public class SwitchBase extends SwitchCompat {
    public SwitchBase(Context context) {
        super(context);
    }

    public SwitchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
