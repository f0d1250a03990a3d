/*
 * Builds an icon description from JSON: a version string, a hanger position, an ordered list of
 * layers and an optional nested blueprint under the "horizontal" key, which is parsed by this same
 * constructor. Blueprints are compared by value through equals and hashCode. They are passed
 * between Android components as Parcelables, so writeToParcel and the Parcel constructor must
 * handle the fields in the same order.
 */
package com.evleno.model.icons;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.model.SPPoint;

import java.util.ArrayList;

import app.ui.JsonFields;

public class SPIconBlueprint implements Parcelable {

    /**
     * Kept in the order of the JSON "layers" array, because equals compares layers by position.
     */
    public final ArrayList<SPIconLayer> layers = new ArrayList<>();
    private SPPoint hangerPosition = new SPPoint();
    private String version = "";
    /**
     * Null unless the JSON has a "horizontal" key; a present but non-object value still yields an
     * empty blueprint, not null.
     */
    private SPIconBlueprint horizontal;

    @SuppressWarnings("WeakerAccess")
    public SPIconBlueprint() {
    }

    /**
     * A null or non-object element keeps the defaults: empty version, default hanger position, no
     * layers and no horizontal variant.
     */
    public SPIconBlueprint(JsonElement json) {
        this();
        if (json == null || !json.isJsonObject()) {
            return;
        }

        final JsonObject jsonObject = (JsonObject) json;

        version = JsonFields.getString(jsonObject, "version");
        hangerPosition.readFromJson(jsonObject.get("hangerpos"));

        if (jsonObject.has("layers") && jsonObject.get("layers").isJsonArray()) {
            for (JsonElement layerJson : jsonObject.getAsJsonArray("layers")) {
                layers.add(new SPIconLayer(layerJson));
            }
        }

        // Recursion stops at the first nested object that has no "horizontal" key of its own.
        if (jsonObject.has("horizontal")) {
            horizontal = new SPIconBlueprint(jsonObject.get("horizontal"));
        }
    }

    @Override
    public boolean equals(Object o) {
        // Anything that is not a blueprint falls back to identity comparison.
        if (!(o instanceof SPIconBlueprint) || o == null) {
            return super.equals(o);
        }

        SPIconBlueprint other = (SPIconBlueprint) o;
        if (!other.version.equals(version)) {
            return false;
        }

        if (other.layers.size() != layers.size()) {
            return false;
        }

        // Rejects when only one side has a horizontal variant, so the recursive call below always
        // gets a non-null argument.
        if ((other.horizontal != null) != (horizontal != null)) {
            return false;
        }

        if (horizontal != null && !horizontal.equals(other.horizontal)) {
            return false;
        }

        // The sizes are already known to be equal here, so indexing both lists by i stays in
        // range.
        for (int i = other.layers.size() - 1; i >= 0; i--) {
            if (!other.layers.get(i).equals(layers.get(i))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses only the version, the layer count and the horizontal hash, all of which equals
        // compares, so equal blueprints get equal hashes.
        int result = version != null ? version.hashCode() : 0;
        result = 31 * result + layers.size();
        result = 31 * result + (horizontal != null ? horizontal.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads layers, version, hanger position and horizontal in exactly
        // this order; changing one side without the other misreads every later field.
        dest.writeList(this.layers);
        dest.writeString(this.version);
        dest.writeParcelable(hangerPosition, flags);
        dest.writeParcelable(horizontal, flags);
    }

    protected SPIconBlueprint(Parcel in) {
        in.readList(this.layers, SPIconLayer.class.getClassLoader());
        this.version = in.readString();
        hangerPosition = in.readParcelable(SPPoint.class.getClassLoader());
        horizontal = in.readParcelable(SPIconBlueprint.class.getClassLoader());
    }

    public static final Creator<SPIconBlueprint> CREATOR = new Creator<SPIconBlueprint>() {
        @Override
        public SPIconBlueprint createFromParcel(Parcel source) {
            return new SPIconBlueprint(source);
        }

        @Override
        public SPIconBlueprint[] newArray(int size) {
            return new SPIconBlueprint[size];
        }
    };
}
