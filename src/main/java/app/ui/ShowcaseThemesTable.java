/*
 * Defines the showcase_themes table and binds a ContentValues row onto a prepared statement for
 * it. A theme is stored once per channel: UNIQUE(st_id, st_channel_id) ON CONFLICT REPLACE makes
 * an insert with an existing pair replace the old row. The columns projection folds those channel
 * rows back together with GROUP_CONCAT.
 */
package app.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public final class ShowcaseThemesTable extends DatabaseMigration
{
    
    /**
     * The GROUP_CONCAT entry is an aggregate, so a query using this projection needs GROUP BY, for
     * example on st_id, to return one row per theme with st_channel_ids holding the channels
     * joined by commas, such as "a,b"; without it all rows collapse into one. The st._id entry
     * needs the table aliased as st.
     */
    public static final String[] columns = new String[] {
        "st._id",
        "st_id",
        "st_channel_id",
        "st_title",
        "st_logo_url",
        "st_logo_hash",
        "st_promo_url",
        "st_promo_hash",
        "st_accent_color",
        "st_font_color",
        "st_default",
        "st_biography",
        "GROUP_CONCAT(st_channel_id, ',') AS st_channel_ids"
    };
    
    
    
    @Override
    public final void onCreate(SQLiteDatabase database)
    {
        database.execSQL("CREATE TABLE IF NOT EXISTS showcase_themes(_id integer primary key, st_id integer, st_channel_id text, st_title text, st_logo_url number, st_logo_hash number, st_promo_url text, st_promo_hash text, st_accent_color text, st_font_color text, st_default integer default 0, st_biography text, UNIQUE(st_id,st_channel_id) ON CONFLICT REPLACE );");
    }
    
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion)
    {
        switch (oldVersion)
        {
            case 12:
                // Identical to onCreate, so databases upgraded from version 12 and new ones share
                // the same schema; IF NOT EXISTS keeps it from failing if the table is already
                // there.
                database.execSQL("CREATE TABLE IF NOT EXISTS showcase_themes(_id integer primary key, st_id integer, st_channel_id text, st_title text, st_logo_url number, st_logo_hash number, st_promo_url text, st_promo_hash text, st_accent_color text, st_font_color text, st_default integer default 0, st_biography text, UNIQUE(st_id,st_channel_id) ON CONFLICT REPLACE );");
                break;
            default:
                break;
        }
    }
    
    
    /**
     * Every column is bound either way, because SQLiteStatement keeps earlier bindings until they
     * are cleared, and a skipped column would reuse the previous row's value. Parameter positions
     * come from binder.indexOf. st_id is read as a string even though the column is integer;
     * SQLite's integer affinity stores numeric text as an integer.
     */
    public static final void bindValues(StatementBinder binder, ContentValues values)
    {
        Object value = values.getAsString("st_id");
        if (value == null)
        {
            binder.statement.bindNull(binder.indexOf("st_id"));
        }
        else
        {
            binder.statement.bindString(binder.indexOf("st_id"), (String)value);
        }

        value = values.getAsString("st_channel_id");
        if (value == null)
        {
            binder.statement.bindNull(binder.indexOf("st_channel_id"));
        }
        else
        {
            binder.statement.bindString(binder.indexOf("st_channel_id"), (String)value);
        }

        value = values.getAsString("st_title");
        if (value == null)
        {
            binder.statement.bindNull(binder.indexOf("st_title"));
        }
        else
        {
            binder.statement.bindString(binder.indexOf("st_title"), (String)value);
        }

        value = values.getAsString("st_logo_url");
        if (value == null)
        {
            binder.statement.bindNull(binder.indexOf("st_logo_url"));
        }
        else
        {
            binder.statement.bindString(binder.indexOf("st_logo_url"), (String)value);
        }

        value = values.getAsString("st_logo_hash");
        if (value == null)
        {
            binder.statement.bindNull(binder.indexOf("st_logo_hash"));
        }
        else
        {
            binder.statement.bindString(binder.indexOf("st_logo_hash"), (String)value);
        }

        value = values.getAsString("st_promo_url");
        if (value == null)
        {
            binder.statement.bindNull(binder.indexOf("st_promo_url"));
        }
        else
        {
            binder.statement.bindString(binder.indexOf("st_promo_url"), (String)value);
        }

        value = values.getAsString("st_promo_hash");
        if (value == null)
        {
            binder.statement.bindNull(binder.indexOf("st_promo_hash"));
        }
        else
        {
            binder.statement.bindString(binder.indexOf("st_promo_hash"), (String)value);
        }

        value = values.getAsString("st_accent_color");
        if (value == null)
        {
            binder.statement.bindNull(binder.indexOf("st_accent_color"));
        }
        else
        {
            binder.statement.bindString(binder.indexOf("st_accent_color"), (String)value);
        }

        value = values.getAsString("st_font_color");
        if (value == null)
        {
            binder.statement.bindNull(binder.indexOf("st_font_color"));
        }
        else
        {
            binder.statement.bindString(binder.indexOf("st_font_color"), (String)value);
        }

        // st_default is required: getAsInteger returns null when the key is missing or not
        // convertible, and intValue then throws NullPointerException.
        int defaultValue = values.getAsInteger("st_default").intValue();
        binder.statement.bindLong(binder.indexOf("st_default"), defaultValue);

        value = values.getAsString("st_biography");
        if (value == null)
        {
            binder.statement.bindNull(binder.indexOf("st_biography"));
        }
        else
        {
            binder.statement.bindString(binder.indexOf("st_biography"), (String)value);
        }

    }
}
