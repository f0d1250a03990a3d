// Stand-in for Fabric's CommonUtils (not served): the stream, resource and logging helpers that the app calls.
package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static void closeOrLog(Closeable closeable, String message) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e("Fabric", message, e);
            }
        }
    }

    public static String streamToString(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(stream, out, new byte[1024]);
        return out.toString("UTF-8");
    }

    public static void copyStream(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    public static void logControlled(Context context, String message) {
        Log.d("Fabric", message);
    }

    public static int getResourcesIdentifier(Context context, String key, String resourceType) {
        return context.getResources().getIdentifier(key, resourceType, context.getPackageName());
    }

    /**
     * Only a bool resource is read here; Fabric's own helper also falls back to a string resource
     * of the same name.
     */
    public static boolean getBooleanResourceValue(Context context, String key, boolean defaultValue) {
        int id = context == null ? 0 : getResourcesIdentifier(context, key, "bool");
        return id > 0 ? context.getResources().getBoolean(id) : defaultValue;
    }
}
