// Stand-in for Realm's io.realm.CompactOnLaunchCallback (Realm's AAR is native-only): decides whether a realm file is compacted when opened.
package io.realm;

public interface CompactOnLaunchCallback {
    boolean shouldCompact(long totalBytes, long usedBytes);
}
