/*
 * Progress bar that passes itself to ThemeTinter.tintProgressBar right after the base constructor,
 * in each of its three constructors, so every construction path is tinted.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TintedProgressBar extends ProgressBar {

    public TintedProgressBar(Context context) {
        super(context);
        ThemeTinter.tintProgressBar(this);
    }

    public TintedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ThemeTinter.tintProgressBar(this);
    }

    public TintedProgressBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        ThemeTinter.tintProgressBar(this);
    }
}
