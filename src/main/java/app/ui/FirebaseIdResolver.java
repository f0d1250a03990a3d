package app.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app ids that the manifest declares as meta-data; null when one is not declared.
 */
public final class FirebaseIdResolver {

    public String getFirebaseAppId(Context context) {
        return readMetaData(context, "firebase_app_id");
    }

    public String getGoogleAppId(Context context) {
        return readMetaData(context, "google_app_id");
    }

    private static String readMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
