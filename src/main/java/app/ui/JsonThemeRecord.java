/*
 * Turns one theme object from JSON into a theme record, and then into database rows. The
 * constructor reads the string fields, makes both colours start with '#', and collects channel ids
 * from the "items" array of the nested "channels" object. fillContentValues then writes one row
 * per channel id, so a theme linked to several channels is stored several times with the same
 * content.
 */
package app.ui;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;

public final class JsonThemeRecord extends ThemeRecord
{
	public JsonThemeRecord(JsonObject json)
	{
		super();

		showcaseId = JsonFields.getString(json, "id");
		title = JsonFields.getString(json, "title");
		logoUrl = JsonFields.getString(json, "logoAssetDownloadLink");
		logoHash = JsonFields.getString(json, "logoAssetHash");
		promoUrl = JsonFields.getString(json, "promotionalAssetDownloadLink");
		promoHash = JsonFields.getString(json, "promotionalAssetHash");
		accentColor = JsonFields.getString(json, "accentColor");
		fontColor = JsonFields.getString(json, "fontColor");
		JsonElement defaultElement;
		// The flag is read only when the key holds a primitive; a missing key, or an object or
		// array value, leaves it false.
		if (json != null && (defaultElement = json.get("isDefault")) != null && defaultElement instanceof JsonPrimitive) {
			isDefault = defaultElement.getAsBoolean();
		} else {
			isDefault = false;
		}
		biography = JsonFields.getString(json, "biography");

		// Adds a missing '#': "FF8800" becomes "#FF8800", while "#FF8800" and an empty string stay
		// unchanged.
		if (accentColor.length() > 0 && accentColor.charAt(0) != '#') {
			accentColor = '#' + accentColor;
		}

		if (fontColor.length() > 0 && fontColor.charAt(0) != '#') {
			fontColor = '#' + fontColor;
		}

		if (json.has("channels") && json.get("channels").isJsonObject()) {
			JsonObject channelObject = json.getAsJsonObject("channels");
			JsonArray channelList = channelObject.getAsJsonArray("items");
			// Each item's numeric "id" is stored as its decimal string, e.g. 42 becomes "42".
			for (JsonElement channel : channelList)
			{
				JsonObject channelItem = channel.getAsJsonObject();
				JsonPrimitive channelPojo = channelItem.getAsJsonPrimitive("id");
				int channelId    = channelPojo.getAsInt();
				channelIds.add(String.valueOf(channelId));
			}
		}

		//Use a blank channelId.
		if (channelIds.isEmpty()) {
			// The blank entry makes fillContentValues still emit one row, and that row stores a
			// NULL channel id.
			channelIds.add("");
		}
	}

	/**
	 * Appends to the caller's list instead of returning a new one; channels "3" and "7" give two
	 * rows that differ only in st_channel_id.
	 */
	public final void fillContentValues(ArrayList<ContentValues> inserts)
	{
		for(String chanId: channelIds)
		{
			ContentValues values = new ContentValues();
			values.put("st_id", showcaseId);
            if (TextUtils.isEmpty(chanId)) {
                values.putNull("st_channel_id");
            }
            else {
                values.put("st_channel_id", chanId);
            }
            values.put("st_title", title);
			values.put("st_logo_url", logoUrl);
			values.put("st_logo_hash", logoHash);
			values.put("st_promo_url", promoUrl);
			values.put("st_promo_hash", promoHash);
			values.put("st_accent_color", accentColor);
			values.put("st_font_color", fontColor);
			// Stored as 1 or 0, which the cursor constructor of ThemeRecord maps back by testing
			// for 1.
			values.put("st_default", isDefault?1:0);
			values.put("st_biography", biography);
			inserts.add(values);
		}
	}
}
