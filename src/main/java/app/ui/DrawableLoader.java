/*
 * Static helpers that pass each call straight to the support library's ContextCompat or
 * ResourcesCompat and return its result unchanged, so missing resources, theming and permission
 * results behave exactly as those libraries define.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;

/** ContextCompat under the app's name (colours, drawables, permission checks), plus the forms its callers use. */
public class DrawableLoader extends ContextCompat {
    /**
     * Takes an explicit theme, unlike the two-argument ContextCompat form that load reaches.
     */
    public static Drawable getDrawable(Resources resources, int id, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(resources, id, theme);
    }

    public static Drawable load(Context context, int id) {
        return getDrawable(context, id);
    }

    public static int resolveColor(Context context, int id) {
        return getColor(context, id);
    }

    public static int checkPermission(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }

    public static void launch(Context context, Intent intent, Bundle options) {
        startActivity(context, intent, options);
    }
}
