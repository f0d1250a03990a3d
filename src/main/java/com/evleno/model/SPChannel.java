/*
 * Represents a channel record and converts it between three forms: a JSON object, a database row
 * read from a Cursor or written as ContentValues under profile_* columns, and an Android Parcel.
 * fromJson and fromCursor each overwrite fields from their source. toContentValues produces the
 * row that fromCursor later reads back, and writeToParcel pairs with the Parcel constructor in a
 * fixed field order. Identity rests on id alone, which equals, hashCode and getHashMapId all use.
 */
package com.evleno.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import app.ui.AssetCursorBinder;
import app.ui.ChannelTypeNormalizer;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evleno.content.asset.model.Asset;

import app.ui.CursorUtils;
import app.ui.HashMapIdProvider;
import app.ui.JsonFields;
import app.ui.PositionUtils;
import app.ui.TextHelper;

public class SPChannel implements HashMapIdProvider, Parcelable {

    protected String id;
    protected String name;
    protected String background;
    protected String logo;
    /**
     * Position codes come from PositionUtils.parsePosition; 1 is the value before any source has
     * been read.
     */
    protected int backgroundPosition = 1;
    protected int logoPosition = 1;
    /**
     * Only fromCursor and the Parcel constructor set this; fromJson leaves it unchanged.
     */
    protected boolean personal = false;
    public String type;
    public String templateConfigAssetId;
    public String templateConfigColor;
    public String templateConfigJson;
    /**
     * Filled only from a cursor row of a template channel with a config asset id, or from a
     * parcel; fromJson and toContentValues never touch it.
     */
    public Asset templateConfigAsset;
    private String template;

    /**
     * Read from the channel_node_count column and carried through parcels, but not written by
     * toContentValues.
     */
    public int channelNodeCount;

    public SPChannel() {

    }

    /**
     * Returns without change for null or non-object input. Otherwise it overwrites id, type, name,
     * logo, both positions and the template strings, while personal, templateConfigAsset and
     * channelNodeCount keep their values. templateConfigColor and background change only under the
     * conditions below, so earlier values can survive a call.
     */
    public void fromJson(JsonElement jo) {
        if (jo == null || !jo.isJsonObject()) {
            return;
        }

        final JsonObject json = (JsonObject) jo;

        this.id = JsonFields.getString(json, "id");
        this.type = ChannelTypeNormalizer.normalize(JsonFields.getString(json, "type"));
        this.name = JsonFields.getString(json, "name");
        // A missing or non-primitive background-position falls back to "Center" before it is
        // turned into a code; logo-position falls back to "BottomLeft" the same way.
        final String bgPos = json != null && json.get("background-position") != null && json.get("background-position") instanceof JsonPrimitive ? json.get("background-position").getAsString() : "Center";
        this.backgroundPosition = PositionUtils.parsePosition(bgPos);
        this.logo = JsonFields.getString(json, "logo");
        final String logoPos = json != null && json.get("logo-position") != null && json.get("logo-position") instanceof JsonPrimitive ? json.get("logo-position").getAsString() : "BottomLeft";
        this.logoPosition = PositionUtils.parsePosition(logoPos);
        final String assetId = JsonFields.getString(json, "templateConfigAssetId");
        // An empty id is stored as null, so toContentValues writes a null column instead of an
        // empty string.
        this.templateConfigAssetId = TextHelper.isEmpty(assetId) ? null : assetId;
        String color = JsonFields.getString(json, "templateConfigColor");
        if (!TextHelper.isEmpty(color)) {
            // Expand the short "#RGB" form to "#RRGGBB"
            if (color.length() == 4 && color.startsWith("#")) {
                // For example, "#0af" becomes "#00aaff"; any other length, or a four-character
                // value without a leading '#', is stored unchanged.
                char r = color.charAt(1);
                char g = color.charAt(2);
                char b = color.charAt(3);
                color = "#" + r + r + g + g + b + b;
            }
            this.templateConfigColor = color;
        }
        final String configJson = JsonFields.getString(json, "templateConfigJson");
        this.templateConfigJson = TextHelper.isEmpty(configJson) ? null : configJson;
        final String templateName = JsonFields.getString(json, "template");
        this.template = TextHelper.isEmpty(templateName) ? null : templateName;

        // Template channels use the config asset id as their background. This runs before the
        // explicit key is read, so a non-empty "background" still wins; with neither, the previous
        // background stays.
        if (TextHelper.contentEquals(this.type, "template")) {
            this.background = this.templateConfigAssetId;
        }

        final String background = JsonFields.getString(json, "background");
        if (!TextHelper.isEmpty(background)) {
            this.background = background;
        }
    }

    /**
     * Positions are stored as names through positionName, which fromCursor turns back into codes
     * with parsePosition. The sort order is always 0 and personal is stored as 1 or 0.
     */
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("profile_id", this.id);
        values.put("profile_name", this.name);
        values.put("profile_background", this.background);
        values.put("profile_background_position", PositionUtils.positionName(this.backgroundPosition));
        values.put("profile_logo", this.logo);
        values.put("profile_logo_position", PositionUtils.positionName(this.logoPosition));
        values.put("profile_sortorder", 0);
        values.put("profile_is_personal", this.personal ? 1 : 0);
        values.put("profile_type", this.type);
        values.put("profile_template_config_asset_id", this.templateConfigAssetId);
        values.put("profile_template_config_color", this.templateConfigColor);
        values.put("profile_template_config_json", this.templateConfigJson);
        values.put("profile_template", this.template);
        return values;
    }

    /**
     * Reads each column by name from the cursor's current row, so the caller must position the
     * cursor first.
     */
    public final void fromCursor(Cursor model) {
        this.id = CursorUtils.getString(model, "profile_id");
        this.name = CursorUtils.getString(model, "profile_name");
        this.background = CursorUtils.getString(model, "profile_background");
        this.backgroundPosition = PositionUtils.parsePosition(CursorUtils.getString(model, "profile_background_position"));
        this.logo = CursorUtils.getString(model, "profile_logo");
        this.logoPosition = PositionUtils.parsePosition(CursorUtils.getString(model, "profile_logo_position"));
        this.personal = CursorUtils.getInt(model, "profile_is_personal") == 1;
        this.type = ChannelTypeNormalizer.normalize(CursorUtils.getString(model, "profile_type"));
        this.templateConfigAssetId = CursorUtils.getString(model, "profile_template_config_asset_id");
        this.templateConfigColor = CursorUtils.getString(model, "profile_template_config_color");
        this.templateConfigJson = CursorUtils.getString(model, "profile_template_config_json");
        this.template = CursorUtils.getString(model, "profile_template");

        // The asset is bound from this same row only for template channels with a config asset id.
        // An existing Asset object is reused and rebound, and for other rows a previously set
        // asset is kept.
        if (TextHelper.contentEquals(this.type, "template") && !TextHelper.isEmpty(this.templateConfigAssetId)) {
            if (templateConfigAsset == null) {
                templateConfigAsset = new Asset();
            }
            AssetCursorBinder.bind(templateConfigAsset, model, null);
        }

        this.channelNodeCount = CursorUtils.getInt(model, "channel_node_count");
    }

    public final String getId() {
        return this.id;
    }

    @Override
    public String getHashMapId() {
        return id;
    }

    public String getChannelId() {
        return id;
    }

    public final String getBackground() {
        return background;
    }

    public final String getLogo() {
        return logo;
    }

    public final int getBackgroundPosition() {
        return this.backgroundPosition;
    }

    public final int getLogoPosition() {
        return this.logoPosition;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isPersonal() {
        return this.personal;
    }

    @Override
    public boolean equals(Object obj) {
        // Two SPChannel objects are equal when their ids match, two null ids included; any other
        // object, null included, falls through to Object.equals and is unequal.
        return (obj != null && (obj instanceof SPChannel)) ? TextUtils.equals(this.id, ((SPChannel)obj).id) : super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: every channel with a null id hashes to 0.
        return this.id == null ? 0 : this.id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor must read these fields in exactly this order. Positions go out as their
        // int codes, and writeParcelable also records the asset's class, so a null asset
        // round-trips as null.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.background);
        dest.writeString(this.logo);
        dest.writeInt(this.backgroundPosition);
        dest.writeInt(this.logoPosition);
        dest.writeByte((byte) (this.personal ? 1 : 0));
        dest.writeString(this.type);
        dest.writeString(this.templateConfigAssetId);
        dest.writeString(this.templateConfigColor);
        dest.writeString(this.templateConfigJson);
        dest.writeString(this.template);
        dest.writeParcelable(this.templateConfigAsset, flags);
        dest.writeInt(this.channelNodeCount);
    }

    protected SPChannel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.background = in.readString();
        this.logo = in.readString();
        // The written code is shifted down by one and passed to getPositionValue, unlike fromJson
        // and fromCursor, which use parsePosition; a written 1 arrives there as 0.
        this.backgroundPosition = PositionUtils.getPositionValue(in.readInt() - 1);
        this.logoPosition = PositionUtils.getPositionValue(in.readInt() - 1);
        this.personal = in.readByte() != 0;
        // The type is normalized again on read, as it is in fromJson and fromCursor.
        this.type = ChannelTypeNormalizer.normalize(in.readString());
        this.templateConfigAssetId = in.readString();
        this.templateConfigColor = in.readString();
        this.templateConfigJson = in.readString();
        this.template = in.readString();
        // The Asset class loader lets readParcelable resolve the asset's class.
        this.templateConfigAsset = in.readParcelable(Asset.class.getClassLoader());
        this.channelNodeCount = in.readInt();
    }

    /**
     * Rebuilds an SPChannel through the protected constructor; a subclass needs its own CREATOR to
     * restore any fields it adds.
     */
    public static final Creator<SPChannel> CREATOR = new Creator<SPChannel>() {
        @Override
        public SPChannel createFromParcel(Parcel source) {
            return new SPChannel(source);
        }

        @Override
        public SPChannel[] newArray(int size) {
            return new SPChannel[size];
        }
    };
}
