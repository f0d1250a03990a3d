package app.ui;

import android.support.v4.content.ContextCompat;

/** ContextCompat under the name its callers use (getColor). */
public final class ColorHelper extends ContextCompat {
}
