/*
 * Defines the SQLite profile table and writes profile rows into it. onCreate runs the full schema.
 * onUpgrade applies the column additions or data resets of a single old version. bindProfileValues
 * copies a ContentValues record into a prepared statement by column name. The columns array, the
 * bind keys and the SQL share the same names, so a renamed column must change in all of them.
 */
package app.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.evleno.R;

/**
* Helper class for profile table related methods
*/
public final class ProfileTable extends DatabaseMigration {
    /**
     * Profile column names without the row id. bindProfileValues finds positions by name, so the
     * order here does not constrain it.
     */
    public static final String[] columns = { "profile_id", "profile_name", "profile_background", "profile_background_position", "profile_logo", "profile_logo_position",
            "profile_sortorder", "profile_is_personal", "profile_theme", "profile_type", "profile_template_config_asset_id", "profile_template_config_color", "profile_template_config_json", "profile_template" };

    /**
     * Missing or null text keys bind NULL. profile_sortorder and profile_is_personal are unboxed
     * into an int, so both keys must be present and non-null, or a NullPointerException is thrown.
     */
    public static final void bindProfileValues(StatementBinder statement, ContentValues values) {
        String string;
        int integer;

        String profile_id = values.getAsString("profile_id");
        if (profile_id == null) {
            statement.statement.bindNull(statement.indexOf("profile_id"));
        } else {
            statement.statement.bindString(statement.indexOf("profile_id"), profile_id);
        }

        String profile_name = values.getAsString("profile_name");
        if (profile_name == null) {
            statement.statement.bindNull(statement.indexOf("profile_name"));
        } else {
            statement.statement.bindString(statement.indexOf("profile_name"), profile_name);
        }

        string = values.getAsString("profile_background");
        if (string == null) {
            statement.statement.bindNull(statement.indexOf("profile_background"));
        } else {
            statement.statement.bindString(statement.indexOf("profile_background"), string);
        }

        string = values.getAsString("profile_background_position");
        if (string == null) {
            statement.statement.bindNull(statement.indexOf("profile_background_position"));
        } else {
            statement.statement.bindString(statement.indexOf("profile_background_position"), string);
        }

        string = values.getAsString("profile_logo");
        if (string == null) {
            statement.statement.bindNull(statement.indexOf("profile_logo"));
        } else {
            statement.statement.bindString(statement.indexOf("profile_logo"), string);
        }

        string = values.getAsString("profile_logo_position");
        if (string == null) {
            statement.statement.bindNull(statement.indexOf("profile_logo_position"));
        } else {
            statement.statement.bindString(statement.indexOf("profile_logo_position"), string);
        }

        // A value is always bound, so the column default of 0 applies only to inserts that leave
        // the column out.
        integer = values.getAsInteger("profile_sortorder");
        statement.statement.bindLong(statement.indexOf("profile_sortorder"), integer);

        integer = values.getAsInteger("profile_is_personal");
        statement.statement.bindLong(statement.indexOf("profile_is_personal"), integer);

        string = values.getAsString("profile_theme");
        if (string == null) {

            statement.statement.bindNull(statement.indexOf("profile_theme"));
        } else {
            statement.statement.bindString(statement.indexOf("profile_theme"), string);
        }

        // profile_type is NOT NULL. Binding NULL here makes the statement fail with a constraint
        // error, because the default 'classic' applies only when the column is left out of the
        // insert.
        string = values.getAsString("profile_type");
        if (string == null) {

            statement.statement.bindNull(statement.indexOf("profile_type"));
        } else {
            statement.statement.bindString(statement.indexOf("profile_type"), string);
        }

        string = values.getAsString("profile_template_config_color");
        if (string == null) {

            statement.statement.bindNull(statement.indexOf("profile_template_config_color"));
        } else {
            statement.statement.bindString(statement.indexOf("profile_template_config_color"), string);
        }

        string = values.getAsString("profile_template_config_asset_id");
        if (string == null) {

            statement.statement.bindNull(statement.indexOf("profile_template_config_asset_id"));
        } else {
            statement.statement.bindString(statement.indexOf("profile_template_config_asset_id"), string);
        }

        string = values.getAsString("profile_template_config_json");
        if (string == null) {

            statement.statement.bindNull(statement.indexOf("profile_template_config_json"));
        } else {
            statement.statement.bindString(statement.indexOf("profile_template_config_json"), string);
        }

        string = values.getAsString("profile_template");
        if (string == null) {

            statement.statement.bindNull(statement.indexOf("profile_template"));
        } else {
            statement.statement.bindString(statement.indexOf("profile_template"), string);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase onCreate) {
        // Inserting an existing profile_id replaces the stored row.
        String createProfile = "create table if not exists profile(_id integer primary key, profile_id text, profile_name text, profile_background text, profile_background_position text, profile_logo text, profile_logo_position text, profile_sortorder integer default 0, profile_is_personal integer default 0, profile_theme text, profile_type text NOT NULL default 'classic', profile_template_config_asset_id text, profile_template_config_color text, profile_template_config_json text, profile_template text, UNIQUE(profile_id) ON CONFLICT REPLACE );";
        onCreate.execSQL(createProfile);
    }

    @Override
    public void onUpgrade(SQLiteDatabase onUpgrade, int oldVersion) {
        // Each case changes only what its own old version lacks and breaks, with no fall-through.
        // Versions without a case leave the table unchanged.
        switch (oldVersion)  {
            case 5:
                String addPersonalField = "ALTER TABLE profile ADD COLUMN profile_is_personal integer default 0;";
                onUpgrade.execSQL(addPersonalField);

                String addTheme = "ALTER TABLE profile ADD COLUMN profile_theme text;";
                onUpgrade.execSQL(addTheme);
                break;
            case 15:
                // Every profile row, personal or not, gets sortorder 0.
                String resetSortorder = "UPDATE profile SET profile_sortorder=0";
                onUpgrade.execSQL(resetSortorder);
                break;
            case 19:
                // The localized name is passed as a bound argument rather than joined into the
                // SQL. It is read from the resources in the locale active during the upgrade and
                // applied only to rows with profile_is_personal = 1.
                String resetPersonalProfileName = "UPDATE profile SET profile_name=? WHERE profile_is_personal = 1";
                onUpgrade.execSQL(resetPersonalProfileName,
                        new Object[] { MainApplication.getInstance().getString(R.string.menu_personal_profile) });
                break;
            case 24:
                // SQLite can add a NOT NULL column only when it has a non-null default. Existing
                // rows therefore get 'classic'.
                String newProfileType = "ALTER TABLE profile ADD COLUMN profile_type text NOT NULL default 'classic';";
                onUpgrade.execSQL(newProfileType);

                String newConfigAssetId = "ALTER TABLE profile ADD COLUMN profile_template_config_asset_id text;";
                onUpgrade.execSQL(newConfigAssetId);

                String newConfigColor = "ALTER TABLE profile ADD COLUMN profile_template_config_color text;";
                onUpgrade.execSQL(newConfigColor);

                String newConfigJson = "ALTER TABLE profile ADD COLUMN profile_template_config_json text;";
                onUpgrade.execSQL(newConfigJson);

                String newProfileTemplate = "ALTER TABLE profile ADD COLUMN profile_template text;";
                onUpgrade.execSQL(newProfileTemplate);
                break;
        }
    }
}
