/*
 * Reports whether the device has a connected active network. The constructor keeps the application
 * context rather than the context it is given. Callers can share one helper through the static
 * instance field.
 */
package app.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkHelper {

    public Context context;
    public static NetworkHelper instance;

    public NetworkHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public final boolean isOnline() {
        boolean online = false;

        // Without ACCESS_NETWORK_STATE the check is skipped and the result stays false; a null
        // active network also gives false.
        if (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                online = networkInfo.isConnected();
            }
        }

        return online;
    }
}
