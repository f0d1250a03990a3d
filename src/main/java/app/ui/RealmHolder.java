/*
 * Builds a Realm configuration stored in the same directory as the named SQLite database, with the
 * file name databaseName plus .realm and a RealmCompactPolicy for compaction on launch.
 */
package app.ui;

import android.content.Context;

import io.realm.RealmConfiguration;

import java.io.File;

public final class RealmHolder{
    public RealmConfiguration realm;

    public RealmHolder(Context mContext,String databaseName){
        File dir = mContext.getDatabasePath(databaseName).getParentFile();
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        String filePath = databaseName + ".realm";
        if (filePath == null || filePath.isEmpty()) {
            throw new IllegalArgumentException("A non-empty filename must be provided");
        }
        builder.fileName = filePath;
        builder.compactOnLaunch = new RealmCompactPolicy();
        // The directory must exist or be creatable, and it must be writable; otherwise an
        // IllegalArgumentException is thrown, which DatabaseManager.openRealm catches, so no
        // holder is cached.
        if (dir == null) {
            throw new IllegalArgumentException("Non-null 'dir' required.");
        }
        if (dir.isFile()) {
            throw new IllegalArgumentException("'dir' is a file, not a directory: "
                    + dir.getAbsolutePath() + ".");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalArgumentException("Could not create the specified directory: "
                    + dir.getAbsolutePath() + ".");
        }
        if (!dir.canWrite()) {
            throw new IllegalArgumentException("Realm directory is not writable: "
                    + dir.getAbsolutePath() + ".");
        }
        builder.directory = dir;
        realm = builder.build();
    }
}
