/*
 * Defines the contactsession_items table and its ci_catalog_id index, and on an upgrade from
 * version 3 moves every catalog_items row into it and then drops catalog_items. onCreate and the
 * version-3 upgrade run the same create statements, and IF NOT EXISTS lets either one run on a
 * database that already has them.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;

public final class ContactSessionItemsTable extends DatabaseMigration
{
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion)
    {
        switch (oldVersion)
        {
            case 3:
                database.execSQL(
                    "create table if not exists contactsession_items(_id integer primary key, ci_catalog_id integer, ci_asset_id text, ci_timestamp numeric, ci_type integer, ci_page integer, ci_json blob, ci_order integer );"
                );
                database.execSQL("CREATE INDEX IF NOT EXISTS idx_contactsessionitems_catalog_id ON contactsession_items (ci_catalog_id)");
                try
                {
                    database.beginTransaction();
                    // SELECT * must yield exactly seven columns in this order; ci_json gets no
                    // value and stays null. If anything here throws, the exception is printed and
                    // the transaction ends without being marked successful, so the copy and the
                    // drop are undone together while the table and index created above remain.
                    database.execSQL(
                        "INSERT INTO contactsession_items ( _id,ci_catalog_id,ci_asset_id,ci_timestamp,ci_type,ci_page,ci_order )  SELECT * FROM catalog_items"
                    );
                    database.execSQL("DROP TABLE catalog_items");
                    database.setTransactionSuccessful();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    database.endTransaction();
                }
                break;
            default:
                break;
        }
    }
    
       @Override
    public final void onCreate(SQLiteDatabase database)
    {
        database.execSQL(
            "create table if not exists contactsession_items(_id integer primary key, ci_catalog_id integer, ci_asset_id text, ci_timestamp numeric, ci_type integer, ci_page integer, ci_json blob, ci_order integer );"
        );
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_contactsessionitems_catalog_id ON contactsession_items (ci_catalog_id)");
    }
}
