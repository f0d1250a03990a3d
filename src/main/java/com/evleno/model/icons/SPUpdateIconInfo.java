/*
 * Extends the icon size data with what an update's icon JSON describes: blueprints keyed by object
 * type, the set of object types whose icons are chosen by type, and a map from file extension to
 * object type. readFromJson fills the size fields through the superclass first. It then adds to
 * these collections without clearing them, so reading twice merges both inputs. The collections
 * are parceled after the superclass ints as serialized objects.
 */
package com.evleno.model.icons;

import android.os.Parcel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class SPUpdateIconInfo extends SPIconInfo {

    public final HashSet<String> objectTypes;
    /**
     * Built by inverting the "extensionbased" object, whose keys are types and whose values are
     * arrays of extensions.
     */
    private final HashMap<String, String> extensionToType;
    public final HashMap<String, SPIconBlueprint> blueprints;

    public SPUpdateIconInfo() {
        objectTypes = new HashSet<>();
        extensionToType = new HashMap<>();
        blueprints = new HashMap<>();
    }

    @Override
    public final void readFromJson(JsonElement json) {
        // Runs first so width and height are read, even though the rest of this method repeats the
        // same null and object check.
        super.readFromJson(json);

        if (json == null || !json.isJsonObject()) {
            return;
        }

        final JsonObject jsonObject = (JsonObject) json;

        if (jsonObject.has("icon-blueprints") && jsonObject.get("icon-blueprints").isJsonObject()) {
            for (Map.Entry<String, JsonElement> objectTypePair : jsonObject.getAsJsonObject("icon-blueprints").entrySet()) {
                // Keys whose value is JSON null get no entry.
                if (!objectTypePair.getValue().isJsonNull()) {
                    blueprints.put(objectTypePair.getKey(), new SPIconBlueprint(objectTypePair.getValue()));
                }
            }
        }

        // Null when the key is absent, which each check below tests before use.
        JsonObject iconMapping = jsonObject.getAsJsonObject("icon-mapping");

        if (iconMapping != null && iconMapping.has("objecttypebased") && iconMapping.get("objecttypebased").isJsonArray()) {
            for (JsonElement element : iconMapping.getAsJsonArray("objecttypebased")) {
                // Nested arrays and objects are skipped, while numbers and booleans are stored in
                // their string form.
                if (element.isJsonPrimitive()) {
                    objectTypes.add(element.getAsString());
                }
            }
        }

        if (iconMapping != null && iconMapping.has("extensionbased") && iconMapping.get("extensionbased").isJsonObject()) {
            for (Map.Entry<String, JsonElement> objectTypePair : iconMapping.getAsJsonObject("extensionbased").entrySet()) {
                if (objectTypePair.getValue().isJsonArray()) {
                    for (JsonElement element : objectTypePair.getValue().getAsJsonArray()) {
                        if (element.isJsonPrimitive()) {
                            // For example {"image": ["png", "jpg"]} maps both png and jpg to
                            // image; an extension listed under two types keeps the type seen last.
                            extensionToType.put(element.getAsString(), objectTypePair.getKey());
                        }
                    }
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass ints come first because the Parcel constructor calls super(in) before
        // reading the three collections in this order.
        super.writeToParcel(dest, flags);
        dest.writeSerializable(objectTypes);
        dest.writeSerializable(extensionToType);
        dest.writeSerializable(blueprints);
    }

    protected SPUpdateIconInfo(Parcel in) {
        super(in);

        //noinspection unchecked
        this.objectTypes = (HashSet<String>) in.readSerializable();

        //noinspection unchecked
        this.extensionToType = (HashMap<String, String>) in.readSerializable();

        //noinspection unchecked
        this.blueprints = (HashMap<String, SPIconBlueprint>) in.readSerializable();
    }

    public static final Creator<SPUpdateIconInfo> CREATOR = new Creator<SPUpdateIconInfo>() {
        @Override
        public SPUpdateIconInfo createFromParcel(Parcel source) {
            return new SPUpdateIconInfo(source);
        }

        @Override
        public SPUpdateIconInfo[] newArray(int size) {
            return new SPUpdateIconInfo[size];
        }
    };
}
