/*
 * Describes one layer of an icon blueprint, parsed from JSON into a numeric type: a template layer
 * carries only an image file name, while a content layer carries a mask, rotation, size and
 * offset. Only the fields that belong to the layer's type are read and compared, so the others
 * keep their constructor defaults. Layers are parceled with every field in a fixed order that the
 * Parcel constructor mirrors.
 */
package com.evleno.model.icons;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.model.SPPoint;
import com.evleno.model.SPSize;

import app.ui.JsonFields;

public class SPIconLayer implements Parcelable {

    public int type;
    public String file;

    private String mask;

    private int rotation;

    private SPSize size;
    private SPPoint offset;

    /**
     * Starts with empty strings and a default size and offset, so a layer whose type skips some
     * fields still holds non-null values for them.
     */
    @SuppressWarnings("WeakerAccess")
    public SPIconLayer() {
        size = new SPSize();
        offset = new SPPoint();
        file = "";
        mask = "";

        rotation = 0;
    }

    public SPIconLayer(JsonElement json) {
        this();
        if (json == null || !json.isJsonObject()) {
            return;
        }

        final JsonObject jsonObject = (JsonObject) json;

        // 1 = template layer, 2 = content layer, 0 = unknown
        switch (JsonFields.getString(jsonObject, "type")) {
            case "template":
                type = 1;
                break;
            case "content":
                type = 2;
                break;
            default:
                type = 0;
                break;
        }

        // Any other type string maps to 0, and nothing beyond the type is read.
        switch (type) {
            case 1:
                file = JsonFields.getString(jsonObject, "file");
                break;
            case 2:
                mask = JsonFields.getString(jsonObject, "mask");
                rotation = JsonFields.getInt(jsonObject, "rotation", 0);

                // size is given as [width, height]
                JsonElement sizeJson = jsonObject.get("size");
                if (sizeJson != null && sizeJson.isJsonArray()) {
                    JsonArray sizeArray = sizeJson.getAsJsonArray();
                    // Any other length leaves the default size; for example [64, 32] sets width 64
                    // and height 32, while [64] is ignored.
                    if (sizeArray.size() == 2) {
                        size.width = sizeArray.get(0).getAsInt();
                        size.height = sizeArray.get(1).getAsInt();
                    }
                }
                // SPPoint receives null here when the "offset" key is absent.
                offset.readFromJson(jsonObject.get("offset"));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Objects that are not layers fall back to identity comparison.
        if (!(o instanceof SPIconLayer)) {
            return super.equals(o);
        }

        SPIconLayer other = (SPIconLayer) o;
        if (other.type != this.type) {
            return false;
        }

        // The types are equal at this point, so switching on either side picks the same fields;
        // two type 0 layers are equal as soon as their types match.
        switch (other.type) {
            case 1:
                if (!other.file.equals(this.file)) {
                    return false;
                }
                break;
            case 2:
                if (this.rotation != other.rotation) {
                    return false;
                }

                if (!other.mask.equals(this.mask)) {
                    return false;
                }

                if (!other.size.equals(this.size)) {
                    return false;
                }

                if (!other.offset.equals(this.offset)) {
                    return false;
                }
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads the fields; changing one side without
        // the other misreads every later field.
        dest.writeInt(this.type);
        dest.writeString(this.file);
        dest.writeString(this.mask);
        dest.writeInt(this.rotation);
        dest.writeParcelable(this.size, flags);
        dest.writeParcelable(this.offset, flags);
    }

    protected SPIconLayer(Parcel in) {
        this.type = in.readInt();
        this.file = in.readString();
        this.mask = in.readString();
        this.rotation = in.readInt();
        this.size = in.readParcelable(SPSize.class.getClassLoader());
        this.offset = in.readParcelable(SPPoint.class.getClassLoader());
    }

    public static final Creator<SPIconLayer> CREATOR = new Creator<SPIconLayer>() {
        @Override
        public SPIconLayer createFromParcel(Parcel source) {
            return new SPIconLayer(source);
        }

        @Override
        public SPIconLayer[] newArray(int size) {
            return new SPIconLayer[size];
        }
    };
}
