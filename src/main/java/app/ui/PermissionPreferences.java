/*
 * Keeps one boolean per runtime permission group (contacts, location and storage) recording that
 * the app has already asked for it. Each has-method reads false until the matching mark-method has
 * stored true, and nothing here sets a flag back to false. Reads and writes go through
 * BasePreferences' getBoolean and putBoolean2 on the given SharedPreferences.
 */
package app.ui;

import android.content.SharedPreferences;

/**
 * Remembers which runtime permissions the app has already asked for.
 */
public final class PermissionPreferences extends BasePreferences<PermissionPreferences> {
    public PermissionPreferences(SharedPreferences preferences) {
        super(preferences);
    }

    public boolean hasRequestedContactPermission() {
        return getBoolean("requested_contact_permission", false);
    }

    public void markContactPermissionRequested() {
        // This writes the same key that hasRequestedContactPermission reads, so the two spellings
        // must stay identical; the same holds for the location and storage pairs.
        putBoolean2("requested_contact_permission", true);
    }

    public boolean hasRequestedLocationPermission() {
        return getBoolean("requested_location_permission", false);
    }

    public void markLocationPermissionRequested() {
        putBoolean2("requested_location_permission", true);
    }

    public boolean hasRequestedStoragePermission() {
        return getBoolean("requested_storage_permission", false);
    }

    public void markStoragePermissionRequested() {
        putBoolean2("requested_storage_permission", true);
    }
}
