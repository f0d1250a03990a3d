/*
 * Creates the recent_searches table, whose autoincrement _id never reuses the id of a deleted row,
 * and adds it to databases upgraded from version 22.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;

public final class RecentSearchesTable extends DatabaseMigration
{
    
       @Override
    public final void onCreate(SQLiteDatabase database)
    {
        database.execSQL(
            "create table if not exists recent_searches(_id integer primary key autoincrement, search_query text, search_file_types text, search_tags text, date long );"
        );
    }
    
    
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion)
    {
        switch (oldVersion)
        {
            // Same statement as onCreate; IF NOT EXISTS makes it harmless on a database that
            // already has the table.
            case 22:
                database.execSQL(
                    "create table if not exists recent_searches(_id integer primary key autoincrement, search_query text, search_file_types text, search_tags text, date long );"
                );
                break;
            default:
                break;
        }
    }
}
