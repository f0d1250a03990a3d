/*
 * Creates the contactsession_contact table, which pairs csc_showcase_id with csc_contact_id. On
 * upgrade from version 8 it moves the pc_contact_id links from personal_catalog into it.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;

/**
* Helper class for contactsession_contact table related methods
*/
public final class ContactSessionTable extends DatabaseMigration {
    @Override
    public void onCreate(SQLiteDatabase onCreate) {
        // The unique pair has no conflict clause, so inserting an existing pair fails instead of
        // replacing it.
        String createContactSessionContact = "create table if not exists contactsession_contact(csc_showcase_id integer, csc_contact_id integer,  UNIQUE (csc_showcase_id,csc_contact_id) );";
        onCreate.execSQL(createContactSessionContact);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion) {
        switch (oldVersion) {
            case 8:
                String onCreateSql = "create table if not exists contactsession_contact(csc_showcase_id integer, csc_contact_id integer,  UNIQUE (csc_showcase_id,csc_contact_id) );";
                database.execSQL(onCreateSql);

                // Both statements run in one transaction. If either throws, the exception is only
                // printed, and endTransaction without setTransactionSuccessful rolls back the copy
                // and the clearing together. The new table is then left empty and personal_catalog
                // is unchanged.
                try {
                    database.beginTransaction();
                    String contactSessionUpgrade = "INSERT INTO contactsession_contact ( csc_showcase_id,csc_contact_id ) "
                            + " SELECT _id,pc_contact_id FROM personal_catalog";
                    String contactSessionUpgrade2 = "UPDATE personal_catalog SET pc_contact_id = NULL";
                    database.execSQL(contactSessionUpgrade);
                    database.execSQL(contactSessionUpgrade2);
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    database.endTransaction();
                }
                break;
        }
    }
}
