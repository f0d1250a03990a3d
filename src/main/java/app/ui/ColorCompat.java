package app.ui;

import android.support.v4.content.ContextCompat;

/** ContextCompat under the name its callers use (getColor, getDrawable). */
public final class ColorCompat extends ContextCompat {
}
