/*
 * Resolves the name of the package that installed this app, giving null when none is recorded or
 * the lookup throws.
 */
package app.ui;

import android.content.Context;

public final class InstallerPackageResolver implements PackageFinder {
    private final PackageLookup<String> installerLookup = new PackageLookup<>();
    /**
     * Handed to the lookup as the finder, so the lookup receives this object.
     */
    private final PackageFinder<String> selfReference = this;

    public final String getInstallerPackageName2(Context context) {
        try {
            String installerPackageName = this.installerLookup.lookup(context, this.selfReference);
            // findInstallerPackage returns an empty string for a missing installer, and that is
            // mapped back to null here.
            if ("".equals(installerPackageName)) {
                return null;
            }
            return installerPackageName;
        } catch (Exception e) {
            // Any exception is logged and also becomes null.
            KitInitializer.getLogger().error("Fabric", "Failed to determine installer package name", e);
            return null;
        }
    }

    @Override
    public final Object findInstallerPackage(Context context) {
        String packageName = context.getPackageName();
        String installerPackageName = context.getPackageManager().getInstallerPackageName(packageName);
        // A null from the package manager becomes an empty string, so this method never returns
        // null.
        if (installerPackageName == null) {
            return "";
        }
        return installerPackageName;
    }
}
