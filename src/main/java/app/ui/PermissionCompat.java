package app.ui;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/** ActivityCompat under the app's name: runtime permission requests and rationale checks. */
public final class PermissionCompat extends ActivityCompat {
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return shouldShowRequestPermissionRationale(activity, permission);
    }
}
