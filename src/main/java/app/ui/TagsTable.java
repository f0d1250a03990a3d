/*
 * Defines the tags table and binds tag_id and tag_name from ContentValues onto a prepared insert
 * statement. UNIQUE(tag_id) ON CONFLICT REPLACE makes inserting an existing tag_id replace the old
 * row.
 */
package app.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public final class TagsTable extends DatabaseMigration
{
    public static final String[] columns = new String[] {
		"tag_id",
		"tag_name" 
	};
    
    
    @Override
    public final void onCreate(SQLiteDatabase database)
    {
        database.execSQL(
            "create table if not exists tags(_id integer primary key, tag_id text, tag_name text, UNIQUE(tag_id) ON CONFLICT REPLACE );"
        );
    }
    
    
    /**
     * No upgrade steps: the table only comes from onCreate.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion)
    {
    }
    
    
    public static final void bindValues(StatementBinder binder, ContentValues values)
    {
        // Missing values are bound as null so that a reused statement does not keep a previous
        // row's value.
        Object value = values.getAsString("tag_id");
       	if( value == null ) 
       	{
               binder.statement.bindNull(binder.indexOf("tag_id"));
       	}
       	else
       	{
               binder.statement.bindString(binder.indexOf("tag_id"), (String)value);
       	}
       	
       	value = values.getAsString("tag_name");
       	if( value == null ) 
       	{
               binder.statement.bindNull(binder.indexOf("tag_name"));
       	}
       	else
       	{
               binder.statement.bindString(binder.indexOf("tag_name"), (String)value);
       	}
    }
}
