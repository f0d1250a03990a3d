// Stand-in for Realm's io.realm.RealmConfiguration (Realm's AAR is native-only): where a realm lives and how it is opened.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    private final File directory;
    private final String fileName;
    private final CompactOnLaunchCallback compactOnLaunch;

    RealmConfiguration(File directory, String fileName, CompactOnLaunchCallback compactOnLaunch) {
        this.directory = directory;
        this.fileName = fileName;
        this.compactOnLaunch = compactOnLaunch;
    }

    public String getPath() {
        return new File(directory, fileName).getAbsolutePath();
    }

    public File getRealmDirectory() {
        return directory;
    }

    public String getRealmFileName() {
        return fileName;
    }

    public CompactOnLaunchCallback getCompactOnLaunchCallback() {
        return compactOnLaunch;
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on the path alone here, while Realm's own configuration also compares the
        // schema version, key and other settings.
        return o instanceof RealmConfiguration && ((RealmConfiguration) o).getPath().equals(getPath());
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }

    /** Builder: file name, directory and compaction policy. */
    public static class Builder {
        public String fileName = "default.realm";
        public File directory;
        public CompactOnLaunchCallback compactOnLaunch;

        public RealmConfiguration build() {
            if (directory == null) {
                throw new IllegalStateException("A Realm directory is required.");
            }
            return new RealmConfiguration(directory, fileName, compactOnLaunch);
        }
    }
}
