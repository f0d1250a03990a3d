/*
 * Decides whether to use the Firebase app ID: a true boolean resource decides at once, otherwise
 * the answer is true only when both resolver lookups are empty and the google_app_id string
 * resource exists.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import io.fabric.sdk.android.services.common.CommonUtils;

public final class FirebaseAppIdCheck {
    public static boolean shouldUseFirebaseAppId(Context context) {
        if (CommonUtils.getBooleanResourceValue(context, "com.crashlytics.useFirebaseAppId", false)) {
            return true;
        }
        // A resource id of 0 means the resource is absent, which forces false.
        int resourceId = CommonUtils.getResourcesIdentifier(context, "google_app_id", "string");
        if (!TextUtils.isEmpty(new FirebaseIdResolver().getFirebaseAppId(context)) || !TextUtils.isEmpty(new FirebaseIdResolver().getGoogleAppId(context)) || resourceId == 0) {
            return false;
        }
        return true;
    }
}
