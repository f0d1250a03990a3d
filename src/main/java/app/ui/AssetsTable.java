/*
 * Defines the SQLite assets table and writes asset rows into it. onCreate runs the full current
 * schema on a new database. onUpgrade adds the columns and indexes one old version lacks, so an
 * upgraded table gains the same columns as a fresh one. bindAssetValues copies a ContentValues
 * record into a prepared statement, finding each parameter position by column name. Column names
 * are matched only as strings, so they must stay identical across the SQL, the arrays and the keys
 * read in bindAssetValues.
 */
package app.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Helper class for assets table related methods
 */
public final class AssetsTable extends DatabaseMigration {
    /**
     * Asset column names without the row id. Every name must exist in the table built by onCreate,
     * or a query using this array as its projection fails.
     */
    public static final String[] columns = {"asset_id", "asset_type", "asset_name", "asset_displayname", "asset_description", "asset_size", "asset_open_external",
                                            "asset_poster_image", "asset_url", "asset_rating", "asset_rating_synced", "asset_rating_updated_timestamp", "asset_download_timestamp", "asset_slug",
                                            "asset_preview_url", "asset_is_personal", "asset_expire_at", "asset_pdf_view_uri", "asset_pdf_view_size", "asset_page_count",
                                            "asset_can_share", "asset_can_annotate", "asset_locked_pages", "asset_only_share_entire_document", "asset_can_download"};
    /**
     * Projection for a query that aliases assets as a and joins rows carrying assettags_tag_id and
     * s_name. GROUP_CONCAT is an aggregate, so the query must group by asset to return one row per
     * asset. That asset's tag ids then arrive as one comma-separated string under tag_tag_ids:
     * tags 3 and 7 give "3,7", and no tag ids give NULL.
     */
    public static final String[] joinedColumns = {"a._id", "asset_id", "asset_type", "asset_name", "asset_displayname", "asset_description", "asset_size", "asset_open_external",
                                                   "asset_poster_image", "asset_url", "asset_rating", "asset_rating_synced", "asset_rating_updated_timestamp", "asset_download_timestamp", "asset_slug",
                                                   "asset_preview_url", "asset_is_personal", "asset_expire_at", "asset_pdf_view_uri", "asset_pdf_view_size", "asset_page_count",
                                                   "asset_can_share", "asset_can_annotate", "asset_locked_pages", "asset_only_share_entire_document", "asset_can_download", " GROUP_CONCAT(assettags_tag_id, ',') AS tag_tag_ids", "s_name"};

    /**
     * Each position comes from statement.indexOf with the column name, so the order of the bind
     * steps need not match the statement's column order. Text keys that are missing or null bind
     * NULL. The integer, long and boolean keys are unboxed into primitives, so each must be
     * present with a non-null value, or a NullPointerException is thrown.
     */
    public static final void bindAssetValues(StatementBinder statement, ContentValues values) {
        String asset_id = values.getAsString("asset_id");
        if (asset_id == null) {
            statement.statement.bindNull(statement.indexOf("asset_id"));
        } else {
            statement.statement.bindString(statement.indexOf("asset_id"), asset_id);
        }

        String asset_type = values.getAsString("asset_type");
        if (asset_type == null) {
            statement.statement.bindNull(statement.indexOf("asset_type"));
        } else {
            statement.statement.bindString(statement.indexOf("asset_type"), asset_type);
        }

        String name = values.getAsString("asset_name");
        if (name == null) {
            statement.statement.bindNull(statement.indexOf("asset_name"));
        } else {
            statement.statement.bindString(statement.indexOf("asset_name"), name);
        }

        String display_name = values.getAsString("asset_displayname");
        if (display_name == null) {
            statement.statement.bindNull(statement.indexOf("asset_displayname"));
        } else {
            statement.statement.bindString(statement.indexOf("asset_displayname"), display_name);
        }

        String description = values.getAsString("asset_description");
        if (description == null) {
            statement.statement.bindNull(statement.indexOf("asset_description"));
        } else {
            statement.statement.bindString(statement.indexOf("asset_description"), description);
        }

        // The size is bound as text although the column is declared numeric. SQLite's numeric
        // affinity stores text that reads as a number as a number, so "2048" is kept as the
        // integer 2048.
        String size = values.getAsString("asset_size");
        if (size == null) {
            statement.statement.bindNull(statement.indexOf("asset_size"));
        } else {
            statement.statement.bindString(statement.indexOf("asset_size"), size);
        }

        int asset_open_external = values.getAsInteger("asset_open_external");
        statement.statement.bindLong(statement.indexOf("asset_open_external"), asset_open_external);

        String asset_poster_image = values.getAsString("asset_poster_image");
        if (asset_poster_image == null) {
            statement.statement.bindNull(statement.indexOf("asset_poster_image"));
        } else {
            statement.statement.bindString(statement.indexOf("asset_poster_image"), asset_poster_image);
        }

        String asset_url = values.getAsString("asset_url");
        if (asset_url == null) {
            statement.statement.bindNull(statement.indexOf("asset_url"));
        } else {
            statement.statement.bindString(statement.indexOf("asset_url"), asset_url);
        }

        // Read as a long so that timestamps beyond the int range keep their value.
        long asset_download_timestamp = values.getAsLong("asset_download_timestamp");
        statement.statement.bindLong(statement.indexOf("asset_download_timestamp"), asset_download_timestamp);

        String asset_slug = values.getAsString("asset_slug");
        if (asset_slug == null) {
            statement.statement.bindNull(statement.indexOf("asset_slug"));
        } else {
            statement.statement.bindString(statement.indexOf("asset_slug"), asset_slug);
        }

        String asset_preview_url = values.getAsString("asset_preview_url");
        if (asset_preview_url == null) {
            statement.statement.bindNull(statement.indexOf("asset_preview_url"));
        } else {
            statement.statement.bindString(statement.indexOf("asset_preview_url"), asset_preview_url);
        }

        int asset_is_personal = values.getAsInteger("asset_is_personal");
        statement.statement.bindLong(statement.indexOf("asset_is_personal"), asset_is_personal);

        // A value is always bound here, so the column default of 0 never applies to rows written
        // through this method, and the caller must supply it.
        long asset_expire_at = values.getAsLong("asset_expire_at");
        statement.statement.bindLong(statement.indexOf("asset_expire_at"), asset_expire_at);

        String asset_pdf_view_uri = values.getAsString("asset_pdf_view_uri");
        if (asset_pdf_view_uri == null) {
            statement.statement.bindNull(statement.indexOf("asset_pdf_view_uri"));
        } else {
            statement.statement.bindString(statement.indexOf("asset_pdf_view_uri"), asset_pdf_view_uri);
        }

        long asset_pdf_view_size = values.getAsLong("asset_pdf_view_size");
        statement.statement.bindLong(statement.indexOf("asset_pdf_view_size"), asset_pdf_view_size);

        int asset_page_count = values.getAsInteger("asset_page_count");
        statement.statement.bindLong(statement.indexOf("asset_page_count"), asset_page_count);

        int asset_can_share = values.getAsInteger("asset_can_share");
        statement.statement.bindLong(statement.indexOf("asset_can_share"), asset_can_share);

        int asset_can_annotate = values.getAsInteger("asset_can_annotate");
        statement.statement.bindLong(statement.indexOf("asset_can_annotate"), asset_can_annotate);

        String asset_locked_pages = values.getAsString("asset_locked_pages");
        if (asset_locked_pages == null) {
            statement.statement.bindNull(statement.indexOf("asset_locked_pages"));
        } else {
            statement.statement.bindString(statement.indexOf("asset_locked_pages"), asset_locked_pages);
        }

        // The boolean becomes 1 for true and 0 for false, matching the integer column whose
        // default is 0.
        boolean asset_only_share_entire_document = values.getAsBoolean("asset_only_share_entire_document");
        statement.statement.bindLong(statement.indexOf("asset_only_share_entire_document"), asset_only_share_entire_document ? 1 : 0);

        int asset_can_download = values.getAsInteger("asset_can_download");
        statement.statement.bindLong(statement.indexOf("asset_can_download"), asset_can_download);
    }

    @Override
    public void onCreate(SQLiteDatabase onCreate) {
        // UNIQUE(asset_id) ON CONFLICT REPLACE makes an insert with an existing asset_id delete
        // the old row and insert the new one, which can give it a new _id. Rows with a NULL
        // asset_id never conflict, because SQLite treats NULLs as distinct in a unique constraint.
        String createAssets = "create table if not exists assets(_id integer primary key, asset_id text, asset_type text, asset_name text, asset_displayname text, asset_description text, asset_size numeric, asset_open_external integer, asset_url text, asset_poster_image text, asset_rating integer, asset_rating_synced integer, asset_rating_updated_timestamp numeric default 0, asset_download_timestamp numeric, asset_slug text, asset_preview_url text, asset_is_personal integer default 0, asset_expire_at numeric default 0, asset_pdf_view_uri text, asset_pdf_view_size numeric, asset_page_count numeric default 0, asset_can_share integer default 1, asset_can_annotate integer default 1, asset_locked_pages text, asset_only_share_entire_document integer default 0, asset_can_download integer default 1, UNIQUE(asset_id) ON CONFLICT REPLACE );";
        onCreate.execSQL(createAssets);

        //indexes
        String createAssetsSlugIndex = "CREATE INDEX IF NOT EXISTS idx_assets_href ON assets (asset_slug)";
        // Case 4 in onUpgrade creates this index under the same name, idx_assets_href. IF NOT
        // EXISTS lets both paths end the same way without a duplicate-index error.
        onCreate.execSQL(createAssetsSlugIndex);
        String createAssetsDisplaynameIndex = "CREATE INDEX IF NOT EXISTS idx_assets_displayname ON assets (asset_displayname COLLATE NOCASE)";
        // The index is declared with NOCASE, so only comparisons or orderings of asset_displayname
        // that use NOCASE can use it. Case 13 creates it under the same name.
        onCreate.execSQL(createAssetsDisplaynameIndex);
    }


    @Override
    public void onUpgrade(SQLiteDatabase onUpgrade, int oldVersion) {
        // Each case applies only the changes for its own old version and then breaks, with no
        // fall-through, and versions without a case change nothing. An ALTER that adds a column
        // the table already has fails, so a case must not run against a table that already holds
        // its columns.
        switch (oldVersion)   {
            case 4:
                // Existing rows get NULL slugs. The index is created only after the column exists,
                // because it cannot be built on a missing column.
                String addSlug = "ALTER TABLE assets ADD COLUMN asset_slug text;";
                onUpgrade.execSQL(addSlug);

                String createAssetsSlugIndex = "CREATE INDEX IF NOT EXISTS idx_assets_href ON assets (asset_slug)";
                onUpgrade.execSQL(createAssetsSlugIndex);
                break;
            case 5:
                String addAssetPreview = "ALTER TABLE assets ADD COLUMN asset_preview_url text;";
                onUpgrade.execSQL(addAssetPreview);

                // The default fills asset_is_personal with 0 for every row already in the table.
                String addPersonalField = "ALTER TABLE assets ADD COLUMN asset_is_personal integer default 0;";
                onUpgrade.execSQL(addPersonalField);
                break;
            case 6:
                String addAssetExpireAt = "ALTER TABLE assets ADD COLUMN asset_expire_at numeric default 0;";
                onUpgrade.execSQL(addAssetExpireAt);
                break;
            case 8:
                String addAssetPdfViewUri = "ALTER TABLE assets ADD COLUMN asset_pdf_view_uri text;";
                onUpgrade.execSQL(addAssetPdfViewUri);

                String addAssetPdfViewSize = "ALTER TABLE assets ADD COLUMN asset_pdf_view_size numeric;";
                onUpgrade.execSQL(addAssetPdfViewSize);

                // With default 1, existing rows read 1 in asset_can_share and asset_can_annotate,
                // the same defaults onCreate declares.
                String addAssetCanShare = "ALTER TABLE assets ADD COLUMN asset_can_share numeric default 1;";
                onUpgrade.execSQL(addAssetCanShare);

                String addAssetCanAnnotate = "ALTER TABLE assets ADD COLUMN asset_can_annotate numeric default 1;";
                onUpgrade.execSQL(addAssetCanAnnotate);
                break;
            case 13:
                String createAssetsDisplaynameIndex = "CREATE INDEX IF NOT EXISTS idx_assets_displayname ON assets (asset_displayname COLLATE NOCASE)";
                onUpgrade.execSQL(createAssetsDisplaynameIndex);
                break;
            case 19:
                String addAssetPageCount = "ALTER TABLE assets ADD COLUMN asset_page_count numeric default 0;";
                onUpgrade.execSQL(addAssetPageCount);
                break;
            case 22:
                String addLockedPages = "ALTER TABLE assets ADD COLUMN asset_locked_pages text;";
                onUpgrade.execSQL(addLockedPages);

                String addOnlyShareEntireDocument = "ALTER TABLE assets ADD COLUMN asset_only_share_entire_document integer default 0;";
                onUpgrade.execSQL(addOnlyShareEntireDocument);
                break;
            case 23:
                String addCanDownload = "ALTER TABLE assets ADD COLUMN asset_can_download integer default 1;";
                onUpgrade.execSQL(addCanDownload);

                // This must run after the ALTER above. It copies each row's share value into the
                // new column, so a row with asset_can_share 0 gets asset_can_download 0 instead of
                // the default 1.
                String setAssetsCanDownload = "UPDATE assets SET asset_can_download = asset_can_share";
                onUpgrade.execSQL(setAssetsCanDownload);
                break;
            case 27:
                // Rows that already exist get 0 in the new column.
                String addRatingUpdatedTimestamp = "ALTER TABLE assets ADD COLUMN asset_rating_updated_timestamp numeric default 0";
                onUpgrade.execSQL(addRatingUpdatedTimestamp);
                break;
        }
    }

}
