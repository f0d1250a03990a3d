/*
 * Defines and migrates the personal_catalog table, and copies one of its rows from a Cursor into a
 * Showcase. columns_ci is a projection for item rows joined with asset data. onCreate builds the
 * current schema in one statement, while onUpgrade adds the columns introduced at each listed
 * version.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evleno.share.model.Showcase;

public final class PersonalCatalogTable extends DatabaseMigration
{
    /**
     * The _id entry is qualified with the alias ci, so a query using this projection must give the
     * items table that alias. The ci_ names match the contactsession_items columns, and the asset_
     * names must come from a joined table.
     */
    public static final String[] columns_ci;

    static
    {
        String[] columns = new String[] {
            "pc._id",
            "pc_type",
            "pc_timestamp",
            "pc_timestamp_ended",
            "pc_synced",
            "pc_evleno_id",
            "pc_title",
            "pc_body",
            "pc_send_to_myself",
            "pc_theme",
            "pc_language", 
            "pc_collection_id"
        };
    
        columns_ci = new String[] {
            "ci._id",
            "ci_catalog_id",
            "ci_asset_id",
            "ci_timestamp",
            "ci_type",
            "ci_page",
            "ci_json",
            "asset_id",
            "asset_name",
            "asset_type",
            "asset_displayname",
            "asset_size",
            "asset_url",
            "asset_is_personal",
            "asset_pdf_view_uri",
            "asset_preview_url",
            "asset_can_share",
            "asset_can_download",
            "asset_can_annotate",
            "asset_expire_at"
        };
    }
    
    
    @Override
    public final void onCreate(SQLiteDatabase database)
    {
        // A table created here has no pc_contact_id column; that column only exists on tables
        // upgraded from version 1.
        database.execSQL(
            "create table if not exists personal_catalog(_id integer primary key, pc_timestamp numeric, pc_timestamp_ended numeric, pc_synced integer, pc_type integer default 0, pc_evleno_id text, pc_title text, pc_body text, pc_send_to_myself integer default 0, pc_theme text, pc_language text, pc_collection_id text );"
        );
    }
    
    
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion)
    {
        // Each case adds only the columns for that one oldVersion and then breaks. A call with
        // oldVersion 1 therefore adds three columns and nothing from versions 2 to 19. ALTER TABLE
        // ADD COLUMN fails in SQLite if the column already exists, so each case must run at most
        // once per table.
        switch (oldVersion)
        {
            case 1:
                database.execSQL("ALTER TABLE personal_catalog ADD COLUMN pc_contact_id integer;");
                database.execSQL("ALTER TABLE personal_catalog ADD COLUMN pc_timestamp_ended numeric;");
                database.execSQL("ALTER TABLE personal_catalog ADD COLUMN pc_synced integer;");
                break;
            case 2:
                database.execSQL("ALTER TABLE personal_catalog ADD COLUMN pc_type integer default 0;");
                database.execSQL("ALTER TABLE personal_catalog ADD COLUMN pc_evleno_id text;");
                break;
            case 8:
                database.execSQL("ALTER TABLE personal_catalog ADD COLUMN pc_title text;");
                database.execSQL("ALTER TABLE personal_catalog ADD COLUMN pc_body text;");
                break;
            case 11:
                database.execSQL("ALTER TABLE personal_catalog ADD COLUMN pc_send_to_myself integer default 0;");
                break;
            case 12:
                database.execSQL("ALTER TABLE personal_catalog ADD COLUMN pc_theme text;");
                break;
            case 18:
                database.execSQL("ALTER TABLE personal_catalog ADD COLUMN pc_language text;");
                break;
            case 19:
                database.execSQL("ALTER TABLE personal_catalog ADD COLUMN pc_collection_id text;");
                break;
            default:
                break;
        }
    }
    
    
    /**
     * Copies only the listed columns; pc_type, pc_synced and pc_evleno_id are not read into the
     * showcase.
     */
    public static final void fromCursor(Showcase showcase, Cursor cursor) {
        
        // Columns are looked up by name through CursorUtils, so the cursor must come from a query
        // that selects all of these.
        showcase.set_id(CursorUtils.getLong(cursor, "_id"));
        

        showcase.setStartTime(CursorUtils.getLong(cursor, "pc_timestamp"));
        showcase.setEndTime(CursorUtils.getLong(cursor, "pc_timestamp_ended"));


        showcase.setTitle(CursorUtils.getString(cursor, "pc_title"));
        showcase.setBody(CursorUtils.getString(cursor, "pc_body"));
		
        showcase.setCollectionEvlenoId(CursorUtils.getString(cursor, "pc_collection_id"));
		showcase.setLanguage(CursorUtils.getString(cursor, "pc_language"));
       
        // Only a stored value of 1 sets the flag; 0 or any other value clears it.
        showcase.setSendToMyself(CursorUtils.getInt(cursor, "pc_send_to_myself") == 1);

        showcase.setThemeId(CursorUtils.getString(cursor, "pc_theme"));
    }
}
