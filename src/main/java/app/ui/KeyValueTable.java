/*
 * Creates the keyvalue table, which holds values per contact and key, and adds external_key on
 * upgrade from version 7.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;

/**
* Helper class for keyvalue table related methods
*/
public final class KeyValueTable extends DatabaseMigration {
    @Override
    public void onCreate(SQLiteDatabase onCreate) {
        // Writing an existing key for the same contact replaces its row. After the upgrade, older
        // rows have a NULL external_key.
        String createKeyValueSql = "create table if not exists keyvalue(contact_id integer, key text, external_key text, value text, UNIQUE(contact_id , key) ON CONFLICT REPLACE);";
        onCreate.execSQL(createKeyValueSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase onUpgrade, int oldVersion) {
        switch (oldVersion) {
            case 7:
                String upgradeSql = "ALTER TABLE keyvalue ADD COLUMN external_key text;";
                onUpgrade.execSQL(upgradeSql);
                break;
        }
    }

}
