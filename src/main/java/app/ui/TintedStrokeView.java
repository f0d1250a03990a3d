/*
 * Size selector whose item color is drawn semi-transparent.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("ViewConstructor")
public final class TintedStrokeView extends SizeSelector {
    public TintedStrokeView(Context context, float[] points, OnSizeSelectedListener onSizeSelectedListener) {
        super(context, points, onSizeSelectedListener);
    }

    @Override public final int getItemColor() {
        // Keeps the low 24 color bits and sets alpha 0x66, e.g. 0xFF123456 becomes 0x66123456.
        return (super.getItemColor() & 0xffffff) + 0x66000000;
    }
}
