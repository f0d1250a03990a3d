/*
 * Holds the pixel width and height of icons, read from the "icon-width" and "icon-height" fields
 * of a JSON object, with -1 marking a value that was not given. fillMissingFrom lets these values
 * fall back to the ones in an update's icon info, and the pair is parceled as two ints.
 */
package com.evleno.model.icons;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.ui.JsonFields;

public class SPIconInfo implements Parcelable {

    protected int iconWidth = -1;
    protected int iconHeight = -1;

    public SPIconInfo() {
    }

    /**
     * A null or non-object element keeps the current values.
     */
    public void readFromJson(JsonElement json) {
        if (json == null || !json.isJsonObject()) {
            return;
        }

        final JsonObject jsonObject = (JsonObject) json;

        iconWidth = JsonFields.getInt(jsonObject, "icon-width", -1);
        iconHeight = JsonFields.getInt(jsonObject, "icon-height", -1);
    }

    @SuppressWarnings("WeakerAccess")
    public final void fillMissingFrom(SPUpdateIconInfo info) {
        // Zero and negative values count as missing; for example a width of -1 with info.iconWidth
        // 48 becomes 48, while a width of 32 stays 32.
        if (iconWidth <= 0) {
            iconWidth = info.iconWidth;
        }

        if (iconHeight <= 0) {
            iconHeight = info.iconHeight;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public final int getIconHeight() {
        return iconHeight;
    }

    @SuppressWarnings("WeakerAccess")
    public final int getIconWidth() {
        return iconWidth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Width then height, the order in which the Parcel constructor reads them.
        dest.writeInt(this.iconWidth);
        dest.writeInt(this.iconHeight);
    }

    protected SPIconInfo(Parcel in) {
        this.iconWidth = in.readInt();
        this.iconHeight = in.readInt();
    }

    public static final Creator<SPIconInfo> CREATOR = new Creator<SPIconInfo>() {
        @Override
        public SPIconInfo createFromParcel(Parcel source) {
            return new SPIconInfo(source);
        }

        @Override
        public SPIconInfo[] newArray(int size) {
            return new SPIconInfo[size];
        }
    };
}
