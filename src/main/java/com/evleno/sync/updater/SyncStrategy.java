/*
 * Lists the two sync strategies, each with a numeric id, and maps ids, config names and tracking
 * labels to and from them.
 */
package com.evleno.sync.updater;

import android.content.Context;
import android.text.TextUtils;

public enum SyncStrategy {
    downloadOnDemand(0),
    downloadAll(1);

    public final int id;

    SyncStrategy(int id) {
        this.id = id;
    }



    /**
     * Scans all values for a matching id, so 1 gives downloadAll and an unknown id such as 5 gives
     * null.
     */
    public static final SyncStrategy create(int id) {
        for (SyncStrategy i : SyncStrategy.values()) {
            if (id == i.id) {
                return i;
            }
        }

        return null;
    }

    public static final SyncStrategy create(String strategyName) {
        // Null, empty or unrecognised names all yield null, and "classic" maps to downloadAll.
        if (!TextUtils.isEmpty(strategyName)) {
            switch (strategyName) {
                case "ondemand":
                    return downloadOnDemand;
                case "classic":
                    return downloadAll;
            }
        }

        return null;
    }

    public static final SyncStrategy getDefaultSyncStrategy(Context context) {
        // create maps "ondemand" to downloadOnDemand, so this returns downloadOnDemand.
        SyncStrategy syncStrategy = SyncStrategy.create("ondemand");

        if (syncStrategy != null) {
            return syncStrategy;
        } else {
            return SyncStrategy.downloadOnDemand;
        }
    }

    public final String toTrackingString() {
        switch(this) {
            case downloadAll:
                return "prefetch";

            default:
                return "on-demand";
        }
    }

}
