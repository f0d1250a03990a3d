/*
 * Text view whose text color is set once, at construction, to the color ThemeTinter chooses for
 * this view.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;

public class TintedTextViewAccent extends ButtonBase {

    public TintedTextViewAccent(Context context) {
        this(context, null);
    }

    public TintedTextViewAccent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintedTextViewAccent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setTextColor(ThemeTinter.getViewColor(this));
    }
}
