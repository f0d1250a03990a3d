package app.ui;

import android.os.Build;

import java.io.File;

/**
 * Looks for signs of a rooted device: a test-keys build or an su binary on the usual paths.
 * Returns 0 when none is found, else 1 for test-keys and 2 for su.
 */
public final class EnvironmentProbe {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/su/bin/su", "/system/app/Superuser.apk"};

    public static int checkEnvironment() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return 1;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return 2;
            }
        }
        return 0;
    }
}
