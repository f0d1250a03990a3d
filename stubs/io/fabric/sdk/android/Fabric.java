// Stand-in for Fabric (not served): keeps the kits that the app starts, so the crash reporter can log.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Fabric {
    private static final List<Kit> kits = new ArrayList<>();

    private Fabric() {
    }

    public static synchronized void with(Context context, Kit... started) {
        Collections.addAll(kits, started);
    }
}
