/*
 * Opens the app's SQLite database at schema version 28 and hands all schema work to an ordered
 * list of table migrations. onCreate gives the fresh database to each migration in list order.
 * onUpgrade walks every version step between the old and new version, and at each step it calls
 * every migration with that step number. After closing, close also records a non-fatal report if
 * the current session is anonymous, unless the database name ends in -temp.db.
 */
package app.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public final class AppDatabaseHelper extends SQLiteOpenHelper { //databasehelper class.

    /**
     * The order of this list is the order in which tables are created and in which upgrades run at
     * every version step.
     */
    private ArrayList<DatabaseMigration> migrations = new ArrayList<>();

    protected AppDatabaseHelper(Context context, String name) {
        // The application context is kept rather than the caller's, because DatabaseManager caches
        // helpers in a static map that outlives any single caller.
        super(context.getApplicationContext(), name, null, 28);

        migrations.add(new AssetsTable());
        migrations.add(new ProfileTable());
        migrations.add(new StructureTable());
        migrations.add(new CommentsTable());
        migrations.add(new TagsTable());
        migrations.add(new AssetTagsMigration());
        migrations.add(new AnnouncementsTableMigration());
        migrations.add(new TrackingTable());
        migrations.add(new PersonalCatalogTable());
        migrations.add(new ContactSessionItemsTable());
        migrations.add(new ContactSessionTable());
        migrations.add(new ShowcaseThemesTable());
        migrations.add(new ShowcaseReportsMigration());
        migrations.add(new ShowcaseRecipientsMigration());
        migrations.add(new ShareReportsSchema());
        migrations.add(new ShowcaseAssetsMigration());
        migrations.add(new ShowcaseAssetReportSchema());
        migrations.add(new ShowcaseAssetPageEntryMigration());
        migrations.add(new ShowcaseActivityReportMigration());
        migrations.add(new ShowcaseActivityReportEntryTable());
        migrations.add(new KeyValueTable());
        migrations.add(new ContactsTable());
        migrations.add(new FileUploadsTable());
        migrations.add(new CollectionSchema());
        migrations.add(new CollectionDbHelper(context));
        migrations.add(new RecentSearchesTable());
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        for (DatabaseMigration migration : migrations) {
            migration.onCreate(db);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final void close() {
        synchronized (this) {
            super.close();

            // The report is built only after super.close has run, so it never stops the close, and
            // an IllegalStateException thrown by Crashlytics is logged as a warning instead of
            // propagating.
            if (SessionManager.getSession() != null && SessionManager.getSession().isAnonymous() && !getDatabaseName().endsWith("-temp.db")) {
                IllegalStateException error = new IllegalStateException("The database was closed, but user wasn't logged out");

                try {
                    Crashlytics.logException(error);
                } catch (IllegalStateException e) {
                    Logger.warning("SPC", e.getMessage(), e);
                }
            }
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        final ArrayList<DatabaseMigration> migrations = this.migrations;

        // Example: upgrading from 26 to 28 runs the whole migration list with 26, then again with
        // 27, and each migration decides what applies at that step.
        for (int migrationVersion = oldVersion; migrationVersion < newVersion; migrationVersion++) {

            for (DatabaseMigration migration : migrations) {
                migration.onUpgrade(db, migrationVersion);
            }
        }
    }
}
