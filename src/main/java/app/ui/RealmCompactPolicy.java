package app.ui;

import io.realm.CompactOnLaunchCallback;

public final class RealmCompactPolicy implements CompactOnLaunchCallback {
    /**
     * 52428800 bytes is 50 × 1024 × 1024.
     */
    private static final int MIN_BYTES = 52428800;

    // Compact when the file is larger than 50 MB and less than half of it is in use.
    @Override
    public final boolean shouldCompact(long totalBytes, long usedBytes) {
        // The double cast avoids integer division: 60 MB total with 20 MB used gives 0.33, so
        // compaction runs.
        return totalBytes > MIN_BYTES && (double) usedBytes / totalBytes < 0.5;
    }
}
