/*
 * Creates the contacts table. On upgrade from version 7 it adds the CRM columns and then recreates
 * the contact view through ContactViewBuilder.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;

/**
* Helper class for contacts table related methods
*/
public final class ContactsTable extends DatabaseMigration {
    @Override
    public void onCreate(SQLiteDatabase onCreate) {
        // AUTOINCREMENT keeps SQLite from reusing the _id of deleted rows.
        String createContacts = "create table if not exists showpadcontacts(_id integer primary key autoincrement, status integer, type integer, completed integer, deleted integer, synced integer , evleno_id text, crm_last_modified integer, crm_id text, crm_account_id text, crm_account_name text, crm_converted integer, crm_converted_id text, crm_synced integer default 0 );";
        onCreate.execSQL(createContacts);
    }

    @Override
    public void onUpgrade(SQLiteDatabase onUpgrade, int oldVersion) {
        switch (oldVersion) {
            case 7:
                String crmId = "ALTER TABLE showpadcontacts ADD COLUMN crm_id text;";
                String crmLastModified = "ALTER TABLE showpadcontacts ADD COLUMN crm_last_modified integer;";
                String crmAccountId = "ALTER TABLE showpadcontacts ADD COLUMN crm_account_id text;";
                String crmAccountName = "ALTER TABLE showpadcontacts ADD COLUMN crm_account_name text;";
                String crmConverted = "ALTER TABLE showpadcontacts ADD COLUMN crm_converted integer default 0;";
                String crmConvertedId = "ALTER TABLE showpadcontacts ADD COLUMN crm_converted_id text;";
                // Existing rows get 0 in crm_converted and crm_synced and NULL in the other five
                // new columns.
                String crmSynced = "ALTER TABLE showpadcontacts ADD COLUMN crm_synced integer default 0;";

                onUpgrade.execSQL(crmId);
                onUpgrade.execSQL(crmLastModified);
                onUpgrade.execSQL(crmAccountId);
                onUpgrade.execSQL(crmAccountName);
                onUpgrade.execSQL(crmConverted);
                onUpgrade.execSQL(crmConvertedId);
                onUpgrade.execSQL(crmSynced);

                // This runs only after all seven ALTER statements, so the view is recreated over a
                // table that already has the new columns.
                ContactViewBuilder.forDatabase(onUpgrade).recreateView();
                break;
        }
    }

}
