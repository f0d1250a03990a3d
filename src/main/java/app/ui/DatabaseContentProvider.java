/*
 * Base content provider that keeps a database helper open for the database name the manager
 * currently reports. Subclasses call ensureDatabase before access; a changed name schedules the
 * old helper for close and opens a new one.
 */
package app.ui;

import android.content.ContentProvider;

public abstract class DatabaseContentProvider extends ContentProvider {

    protected AppDatabaseHelper database;

    private String databaseName;

    @Override
    public boolean onCreate() {
        this.ensureDatabase();
        return true;
    }

    /**
     * Synchronized so concurrent callers see the name and the helper change together.
     */
    protected final synchronized void ensureDatabase() {
        // Reopen the helper whenever the current database name has changed
        final String currentDatabaseName = DatabaseManager.currentDatabaseName();
        // With no current name, the existing helper is kept as it is, even if it is null.
        if (currentDatabaseName != null) {
            if (this.database == null || !currentDatabaseName.equals(this.databaseName)) {
                if (this.database != null) {
                    DatabaseManager.scheduleClose(this.databaseName);
                    this.database = null;
                }

                this.databaseName = currentDatabaseName;
                this.database = DatabaseManager.openHelper(this.getContext(), this.databaseName);
            }
        }
    }

}
