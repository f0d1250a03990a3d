/*
 * Reports whether the app runs on an emulator by testing static Build fields for known prefixes
 * and substrings, where the first matching test settles the answer.
 */
package app.ui;

import android.content.Context;
import android.os.Build;

/**
 * Tells an emulator from a device by its build values. Returns 0 for a device, else 1.
 */
public final class EmulatorDetector {

    public static int isEmulator(Context context) {
        // The tests short-circuit left to right, so later fields are read only when earlier ones
        // match nothing.
        boolean emulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.PRODUCT.startsWith("sdk");
        // An int rather than a boolean: 1 when any test matched, 0 when none did.
        return emulator ? 1 : 0;
    }
}
