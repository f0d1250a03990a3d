/*
 * Turns comment JSON into ContentValues, binds those values into a prepared statement and creates
 * the comments table. toContentValues fills every key that bindCommentValues reads and always
 * supplies a numeric comment_time. joinedColumns reads comments together with fields of their
 * asset.
 */
package app.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;

/**
* Helper class for comments table related methods
*/
public final class CommentsTable extends DatabaseMigration {
    /**
     * Built by StructureTable.prependColumns from these entries. asset_displayname and asset_id
     * come from a joined assets row. The correlated subquery counts all comments stored for that
     * asset, so an asset with three comments reports commentsTotal 3 on each of its comment rows.
     */
    public static final String[] joinedColumns = StructureTable.prependColumns( "c._id", "comment_id", "comment_asset_id", "comment_firstname", "comment_lastname", "comment_creator_id", "comment_time", "comment_message", "asset_displayname",
            " ( SELECT COUNT(*) FROM comments WHERE comment_asset_id=asset_id) as commentsTotal");

    /**
     * Positions are found by column name through indexOf. Missing text keys bind NULL.
     * comment_creator_id and comment_time are unboxed, so both must be present.
     */
    public static final void bindCommentValues(StatementBinder statement, ContentValues values) {
        String asset_id = values.getAsString("comment_asset_id");
        if (asset_id == null) {
            statement.statement.bindNull(statement.indexOf("comment_asset_id"));
        } else {
            statement.statement.bindString(statement.indexOf("comment_asset_id"), asset_id);
        }

        String id = values.getAsString("comment_id");
        if (id == null) {
            statement.statement.bindNull(statement.indexOf("comment_id"));
        } else {
            statement.statement.bindString(statement.indexOf("comment_id"), id);
        }

        String message = values.getAsString("comment_message");
        if (message == null) {
            statement.statement.bindNull(statement.indexOf("comment_message"));
        } else {
            statement.statement.bindString(statement.indexOf("comment_message"), message);
        }

        String firstname = values.getAsString("comment_firstname");
        if (firstname == null) {
            statement.statement.bindNull(statement.indexOf("comment_firstname"));
        } else {
            statement.statement.bindString(statement.indexOf("comment_firstname"), firstname);
        }

        String lastname = values.getAsString("comment_lastname");
        if (lastname == null) {
            statement.statement.bindNull(statement.indexOf("comment_lastname"));
        } else {
            statement.statement.bindString(statement.indexOf("comment_lastname"), lastname);
        }

        int creatorId = values.getAsInteger("comment_creator_id");
        statement.statement.bindLong(statement.indexOf("comment_creator_id"), creatorId);

        long commentTime = values.getAsLong("comment_time");
        statement.statement.bindLong(statement.indexOf("comment_time"), commentTime);
    }


    /**
     * Takes the asset id from the comment's own asset_id field. The overload below accepts the
     * asset id separately instead.
     */
    public static final ContentValues toContentValues(JsonObject json) {
        return toContentValues(json, JsonFields.getString(json, "asset_id"));
    }

    public static final ContentValues toContentValues(JsonObject json, String asset_id) {
        ContentValues values = new ContentValues();
        values.put("comment_asset_id", asset_id);

        values.put("comment_id", JsonFields.getString(json, "id"));

        JsonObject creator = json.getAsJsonObject("creator");
        values.put("comment_firstname", JsonFields.getString(creator, "first_name"));
        values.put("comment_lastname", JsonFields.getString(creator, "last_name"));
        values.put("comment_creator_id", JsonFields.getInt(creator, "id", 0));

        values.put("comment_message", JsonFields.getString(json, "message"));

        // fall back to the creation time when there is no update time
        long timestamp = JsonFields.getLong(json, "updated_at", -1L);
        // updated_at is read with -1 as its fallback, so a missing update time is negative and
        // created_at is used instead, with 0 as its fallback. An updated_at of 0 is kept, since
        // only negative values fall back. The chosen seconds are then scaled to milliseconds, so
        // 1500 becomes 1500000.
        if (timestamp < 0) {
            timestamp = JsonFields.getLong(json, "created_at", 0L);
        }

        // seconds to milliseconds
        values.put("comment_time", timestamp * 1000L);

        return values;
    }

    @Override
    public void onCreate(SQLiteDatabase onCreate) {
        // A comment arriving again with the same comment_id for the same asset replaces the stored
        // row. The same comment_id under a different asset is kept as a separate row.
        String createComments = "create table if not exists comments(_id integer primary key, comment_asset_id text, comment_id text, comment_firstname text, comment_lastname text, comment_creator_id numeric, comment_message text, comment_time numeric, UNIQUE(comment_asset_id , comment_id) ON CONFLICT REPLACE );";
        onCreate.execSQL(createComments);
    }

    /**
     * No old version needs a change to the comments table, so upgrades leave it as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase onUpgrade, int oldVersion) {
    }

}
