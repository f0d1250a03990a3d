/*
 * Creates and migrates the SQLite table of share reports, plus an index on its report id column. A
 * new database gets the full table from createTableSql(false). onUpgrade applies a single schema
 * step for the version number it is given.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;

public final class ShareReportsSchema extends DatabaseMigration {

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTableSql(false));
		// The index serves lookups of the shares for one showcase report.
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_ssr_sr_id ON showcase_share_reports (ssr_showcase_report_id)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int version) {
		// Every case ends the switch, so one call applies only its own version's step, and
		// unlisted versions change nothing. If called with 14, then 19, then 21, it builds the
		// reduced table and then adds the six columns that table lacks.
		switch (version) {
			case 21:
				db.execSQL("ALTER TABLE showcase_share_reports ADD COLUMN ssr_is_link integer default 0;");
				break;
			case 19:
				db.execSQL("ALTER TABLE showcase_share_reports ADD COLUMN ssr_is_external_email text;");
				db.execSQL("ALTER TABLE showcase_share_reports ADD COLUMN ssr_platform text;");
				db.execSQL("ALTER TABLE showcase_share_reports ADD COLUMN ssr_browser text;");
				db.execSQL("ALTER TABLE showcase_share_reports ADD COLUMN ssr_version text;");
				db.execSQL("ALTER TABLE showcase_share_reports ADD COLUMN ssr_deviceName text;");
				break;
			case 14:
				// IF NOT EXISTS makes this step do nothing when the table is already present.
				db.execSQL(createTableSql(true));
				db.execSQL("CREATE INDEX IF NOT EXISTS idx_ssr_sr_id ON showcase_share_reports (ssr_showcase_report_id)");
		}
	}

	/**
	 * With the flag true, the six columns added by the version 19 and 21 steps are left out; with
	 * false, they are included.
	 */
	private static String createTableSql(boolean versionFifteenOnly) {
		// ON CONFLICT REPLACE means inserting an existing ssr_evleno_id overwrites the old row
		// instead of failing.
		return "CREATE TABLE IF NOT EXISTS showcase_share_reports("
				+ "_id integer primary key, "
				+ "ssr_showcase_report_id integer, "
				+ "ssr_evleno_id text, "
				+ "ssr_reshared_from_evleno_id text, "
				+ "ssr_subject text, "
				+ "ssr_body text, "
				+ (versionFifteenOnly ? "" : "ssr_is_external_email integer default 0, ")
				+ (versionFifteenOnly ? "" : "ssr_platform text, ")
				+ (versionFifteenOnly ? "" : "ssr_browser text, ")
				+ (versionFifteenOnly ? "" : "ssr_version text, ")
				+ (versionFifteenOnly ? "" : "ssr_deviceName text, ")
				+ "ssr_evleno_contact_id text, "
				+ "ssr_first_name text, "
				+ "ssr_last_name text, "
				+ "ssr_organisation text, "
				+ "ssr_email text, "
				+ "ssr_sent_at number default 0, "
				+ "ssr_last_activity_at number default 0, "
				+ "ssr_last_viewed_at number default 0, "
				+ "ssr_mail_succeeded integer default 0, "
				+ "ssr_email_opens integer default 0, "
				+ "ssr_catalog_views integer default 0, "
				+ "ssr_file_count integer default 0, "
				+ "ssr_file_views integer default 0, "
				+ "ssr_file_downloads integer default 0,"
				+ "ssr_unique_file_views integer default 0, "
				+ "ssr_unique_file_downloads integer default 0,"
				+ "ssr_reshare_count integer default 0,"
				+ (versionFifteenOnly ? "" : "ssr_is_link integer default 0,")
				+ "UNIQUE(ssr_evleno_id) ON CONFLICT REPLACE "
				+ ");";
	}
}
