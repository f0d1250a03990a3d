/*
 * Contract for one table's schema: creating it on a new database, and applying changes for one
 * version step.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseMigration // database migration
{
    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion);
}
