/*
 * Describes the structure table in SQLite and the SQL pieces used to read it joined with assets,
 * fileuploads and profile. The join column lists are built once in a static block from
 * legacyColumns, headed by the aliased _id, so later positions depend on that array's order and
 * its 38 entries. fromClause variants choose how assets are joined, bindValues fills a prepared
 * statement by column name, and onCreate and onUpgrade build and extend the table.
 */
package app.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Database table wrapper and migration logic for the structure table.
 */
public final class StructureTable extends DatabaseMigration {

    /** Columns from the structure table in DB. */
    public static final String[] columns = {
        "s_uri",
        "s_id",
        "s_parent",
        "s_type",
        "s_name",
        "s_profile_id",
        "s_path_rep",
        "s_sensitive",
        "s_label_hidden",
        "s_asset_id",
        "s_website_url",
        "s_description",
        "s_custom_icon",
        "s_sortorder",
        "s_slug",
        "s_upload_id",
    };

    /**
     * 38 names: the 15 structure columns in a different order from columns, then profile_name and
     * 22 asset columns; the fixed counts in the static block and in prependColumns assume exactly
     * this length.
     */
    private static final String[] legacyColumns = {
            "s_uri",
            "s_id",
            "s_parent",
            "s_type",
            "s_name",
            "s_sensitive",
            "s_label_hidden",
            "s_asset_id",
            "s_website_url",
            "s_description",
            "s_custom_icon",
            "s_slug",
            "s_profile_id",
            "s_sortorder",
            "s_upload_id",

            "profile_name",
            "asset_id",
            "asset_type",
            "asset_name",
            "asset_displayname",
            "asset_description",
            "asset_open_external",
            "asset_poster_image",
            "asset_url",
            "asset_size",
            "asset_rating",
            "asset_slug",
            "asset_is_personal",
            "asset_expire_at",
            "asset_preview_url",
            "asset_pdf_view_uri",
            "asset_pdf_view_size",
            "asset_page_count",
            "asset_can_share",
            "asset_can_download",
            "asset_can_annotate",
            "asset_locked_pages",
            "asset_only_share_entire_document",
    };

    /**
     * Holds "s._id" followed by legacyColumns, 39 entries in all.
     */
    private static final String[] joinColumns;

    /** Columns from structure, assets and fileuploads table, in specified order. */
    public static final String[] allColumns;

    /** Columns from structure and assets, followed by the profile name and the comment count. */
    public static final String[] commentColumns;

    static {
        // static alias for structure table
        final String[] structureColumnsWithAlias = { "s._id" };

        // combine the alias for structure
        // with the columns from structure, profile and assets (legacyColumns)
        joinColumns = new String[1 + legacyColumns.length];
        // Index 0 gets s._id and indices 1 to 38 get legacyColumns, so s_uri lands at 1 and
        // asset_only_share_entire_document at 38.
        System.arraycopy(structureColumnsWithAlias, 0, joinColumns, 0, structureColumnsWithAlias.length);
        System.arraycopy(legacyColumns, 0, joinColumns, structureColumnsWithAlias.length, legacyColumns.length);

        // 39 join columns, four fileupload columns and one computed count give 44 slots, all
        // filled below.
        allColumns = new String[44];
        System.arraycopy(joinColumns, 0, allColumns, 0, 39);
        allColumns[39] = "fu_id";
        allColumns[40] = "fu_filename";
        allColumns[41] = "fu_status";
        allColumns[42] = "fu_lastknown_error";
        // Correlated subquery: for each row it counts the comments whose comment_asset_id equals
        // that row's asset_id, exposed as commentsTotal; a row without a matching comment counts
        // 0.
        allColumns[43] = " ( SELECT COUNT(*) FROM comments WHERE comment_asset_id=asset_id) as commentsTotal";

        // sized to its 41 names: SQLiteQueryBuilder refuses a null column (API 29+)
        commentColumns = new String[41];
        // Indices 0 to 38 match allColumns, so cursor positions of the join columns are the same
        // with either projection.
        System.arraycopy(joinColumns, 0, commentColumns, 0, 39);
        commentColumns[39] = "profile_name";
        commentColumns[40] = " ( SELECT COUNT(*) FROM comments WHERE comment_asset_id=asset_id) as commentsTotal";
    }

    /** Prepend ten columns to the legacy columns. */
    public static final String[] prependColumns(final String... columns) {
        // The result holds the first ten given columns at 0 to 9 and all 38 legacy columns at 10
        // to 47; fewer than ten arguments throw ArrayIndexOutOfBoundsException and any beyond ten
        // are dropped.
        final String[] lcol = new String[48];
        System.arraycopy(columns, 0, lcol, 0, 10);
        System.arraycopy(legacyColumns, 0, lcol, 10, 38);
        return lcol;
    }

    /**
     * The "FROM" clause of the table for the given Uri.
     *
     * Personal channel uris also join assets whose id starts with the structure's asset id.
     */
    public static final String fromClauseForUri(final Uri uri) {
        // A null uri, or one ContentRouter does not treat as a personal channel, gets the plain
        // asset join.
        return fromClause(uri != null && ContentRouter.isPersonalChannel(uri));
    }

    public static final String fromClause(final boolean relatedFolders) {
        return relatedFolders ? StructureTable.fromClauseWithRelated : StructureTable.fromClause;
    }

    /**
     * With s_asset_id 'abc', asset_id 'abc' and 'abc.2' match but 'abcd' does not, since the
     * pattern needs a dot after the id. These strings are compile-time constants, so the qualified
     * forward references to prefixClause and postfixClause read their text, not null.
     */
    private static final String fromClauseWithRelated = StructureTable.prefixClause
            + " LEFT JOIN assets a ON ( asset_id = s_asset_id OR asset_id LIKE s_asset_id || '.%')"
            + StructureTable.postfixClause;

    private static final String fromClause = StructureTable.prefixClause
            + " LEFT JOIN assets a ON ( asset_id = s_asset_id)"
            + StructureTable.postfixClause;

    /**
     * The alias s matches the "s._id" entry that opens joinColumns.
     */
    private static final String prefixClause = "structure s";

    /**
     * The LEFT JOIN keeps structure rows without an upload, with null fu_ columns; the inner JOIN
     * on profile drops rows whose s_profile_id has no profile row.
     */
    private static final String postfixClause = "  LEFT JOIN fileuploads fu ON ( s_upload_id=fu_id) "
            + " JOIN profile ON ( profile_id=s_profile_id) ";

    /** Bind a list of values into the sql statement. */
    public static final void bindValues(StatementBinder binder, ContentValues values) {
        // Each column is bound by name through binder.indexOf, so the statement's parameter order
        // need not follow this code; null or absent strings are bound as NULL.
        String value = values.getAsString("s_uri");
        if (value == null) binder.statement.bindNull(binder.indexOf("s_uri")); else binder.statement.bindString(binder.indexOf("s_uri"), value);
        value = values.getAsString("s_id");
        if (value == null) binder.statement.bindNull(binder.indexOf("s_id")); else binder.statement.bindString(binder.indexOf("s_id"), value);
        value = values.getAsString("s_parent");
        if (value == null) binder.statement.bindNull(binder.indexOf("s_parent")); else binder.statement.bindString(binder.indexOf("s_parent"), value);
        value = values.getAsString("s_type");
        if (value == null) binder.statement.bindNull(binder.indexOf("s_type")); else binder.statement.bindString(binder.indexOf("s_type"), value);
        value = values.getAsString("s_name");
        if (value == null) binder.statement.bindNull(binder.indexOf("s_name")); else binder.statement.bindString(binder.indexOf("s_name"), value);
        value = values.getAsString("s_profile_id");
        if (value == null) binder.statement.bindNull(binder.indexOf("s_profile_id")); else binder.statement.bindString(binder.indexOf("s_profile_id"), value);
        value = values.getAsString("s_path_rep");
        if (value == null) binder.statement.bindNull(binder.indexOf("s_path_rep")); else binder.statement.bindString(binder.indexOf("s_path_rep"), value);
        // The three integer columns are unboxed from getAsInteger, so s_sensitive, s_label_hidden
        // and s_sortorder must be present and numeric, or a NullPointerException is thrown.
        int intValue = values.getAsInteger("s_sensitive");
        binder.statement.bindLong(binder.indexOf("s_sensitive"), intValue);
        intValue = values.getAsInteger("s_label_hidden");
        binder.statement.bindLong(binder.indexOf("s_label_hidden"), intValue);
        value = values.getAsString("s_asset_id");
        if (value == null) binder.statement.bindNull(binder.indexOf("s_asset_id")); else binder.statement.bindString(binder.indexOf("s_asset_id"), value);
        value = values.getAsString("s_website_url");
        if (value == null) binder.statement.bindNull(binder.indexOf("s_website_url")); else binder.statement.bindString(binder.indexOf("s_website_url"), value);
        value = values.getAsString("s_description");
        if (value == null) binder.statement.bindNull(binder.indexOf("s_description")); else binder.statement.bindString(binder.indexOf("s_description"), value);
        value = values.getAsString("s_custom_icon");
        if (value == null) binder.statement.bindNull(binder.indexOf("s_custom_icon")); else binder.statement.bindString(binder.indexOf("s_custom_icon"), value);
        value = values.getAsString("s_slug");
        if (value == null) binder.statement.bindNull(binder.indexOf("s_slug")); else binder.statement.bindString(binder.indexOf("s_slug"), value);
        value = values.getAsString("s_upload_id");
        if (value == null) binder.statement.bindNull(binder.indexOf("s_upload_id")); else binder.statement.bindString(binder.indexOf("s_upload_id"), value);
        intValue = values.getAsInteger("s_sortorder");
        binder.statement.bindLong(binder.indexOf("s_sortorder"), intValue);
    }

    @Override
    public final void onCreate(SQLiteDatabase sqldb) {
        // UNIQUE(s_uri) ON CONFLICT REPLACE makes an insert with an existing s_uri delete the old
        // row and store the new one, so s_uri acts as the key while _id may change.
        sqldb.execSQL("create table if not exists structure"
                + "(_id integer primary key, "
                + "s_uri text, "
                + "s_id text, "
                + "s_parent text, "
                + "s_type text, "
                + "s_name text, "
                + "s_profile_id text, "
                + "s_path_rep text, "
                + "s_sensitive integer, "
                + "s_label_hidden integer, "
                + "s_asset_id text, "
                + "s_website_url text, "
                + "s_description text, "
                + "s_custom_icon text, "
                + "s_sortorder integer, "
                + "s_slug text, "
                + "s_upload_id text, "
                + "UNIQUE(s_uri) "
                + "ON CONFLICT REPLACE "
                + ");");

        // The indexes cover s_asset_id, used by the asset join, and the s_slug and s_parent
        // columns.
        sqldb.execSQL("CREATE INDEX IF NOT EXISTS idx_env_asset_id ON structure (s_asset_id)");
        sqldb.execSQL("CREATE INDEX IF NOT EXISTS idx_slug ON structure (s_slug)");
        sqldb.execSQL("CREATE INDEX IF NOT EXISTS idx_env_parent ON structure (s_parent)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqldb, int version) {
        // Called per version step; only 4, 5 and 9 change anything, each adding one column that
        // onCreate already declares. ALTER TABLE ADD COLUMN fails when the column exists, so a
        // case must only run against a table that lacks it.
        switch (version) {
            case 4:
                sqldb.execSQL("ALTER TABLE structure ADD COLUMN s_slug text;");
                // IF NOT EXISTS makes this a no-op when the index already exists.
                sqldb.execSQL("CREATE INDEX IF NOT EXISTS idx_slug ON structure (s_slug)");
                break;

            case 5:
                sqldb.execSQL("ALTER TABLE structure ADD COLUMN s_upload_id text;");
                break;

            case 9:
                sqldb.execSQL("ALTER TABLE structure ADD COLUMN s_custom_icon text;");
                break;
        }
    }
}
