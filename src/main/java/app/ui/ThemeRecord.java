/*
 * Holds one showcase theme: its showcase id, title, logo and promotional assets, colours, default
 * flag, biography and linked channel ids. A record is built either from a database row by the
 * cursor constructor or from JSON by a subclass that fills the protected fields.
 */
package app.ui;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

public class ThemeRecord
{
	private long rowId;
	protected String showcaseId;
	protected String title;
	protected String logoUrl;
	protected String logoHash;
	protected String promoUrl;
	protected String promoHash;
	protected String accentColor;
	protected String fontColor;
	protected boolean isDefault = false;
	protected String biography;
	/**
	 * Starts empty; the JSON path adds one entry per channel, or a single blank one.
	 */
	protected ArrayList<String> channelIds = new ArrayList<String>();

	public ThemeRecord() {}

	/**
	 * Reads the cursor's current row; st_default counts as true only when it equals 1.
	 */
	public ThemeRecord(Cursor cursor)
	{
		this();
		rowId = CursorUtils.getLong(cursor, "_id");
		showcaseId 		= CursorUtils.getString(cursor, "st_id");
		title 			= CursorUtils.getString(cursor, "st_title");
		logoUrl 		= CursorUtils.getString(cursor, "st_logo_url");
		logoHash 		= CursorUtils.getString(cursor, "st_logo_hash");
		promoUrl 		= CursorUtils.getString(cursor, "st_promo_url");
		promoHash 		= CursorUtils.getString(cursor, "st_promo_hash");
		accentColor 	= CursorUtils.getString(cursor, "st_accent_color");
		fontColor 		= CursorUtils.getString(cursor, "st_font_color");
		isDefault 	= CursorUtils.getInt(cursor, "st_default") == 1;
		biography       = CursorUtils.getString(cursor, "st_biography");

        // The channel ids arrive as one comma-separated string; when it is empty or null the list
        // keeps its initial contents.
        String chans = CursorUtils.getString(cursor, "st_channel_ids");
        if (!TextUtils.isEmpty(chans)) {
            channelIds.clear();
            channelIds.addAll(StringUtils.split(chans, ","));
        }
	}

	public final String getShowcaseId() {
		return showcaseId;
	}

	public final String getTitle() {
		return title;
	}

	public final String getLogoUrl() {
		return logoUrl;
	}

	public final String getLogoHash() {
		return logoHash;
	}

	public final String getAccentColor() {
		return accentColor;
	}

	public final boolean isDefault() {
		return isDefault;
	}

	public final String getBiography() {
		return biography;
	}
}
