/*
 * A StyledButton whose default style attribute is spSecondaryButton.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.evleno.R;

/**
 * A button styled with the secondary button attribute.
 */
public final class SecondaryButton extends StyledButton {

    public SecondaryButton(final Context context) {
        this(context, null);
    }

    public SecondaryButton(final Context context, final AttributeSet attrs) {
        // Both shorter constructors end here, so views created from code or inflated from layouts
        // take the secondary button style unless the three-argument form is given another
        // attribute.
        this(context, attrs, R.attr.spSecondaryButton);
    }

    public SecondaryButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
}
