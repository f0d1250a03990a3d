/*
 * Describes one element of an education animation: an id, a type string, a default text read from
 * the JSON key "default", a width and a source name. It copies these to and from an Android Parcel
 * in one fixed order, and readFromParcel depends on that order to put each value back in the right
 * field.
 */
package com.evleno.login.education.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.evleno.utils.ITPParcelable;

import app.ui.ParcelableCreator;

public class AnimationObject implements ITPParcelable
{

    public static final ParcelableCreator<AnimationObject> CREATOR = new ParcelableCreator<>(AnimationObject.class);
    private String id;
    private String type;
    @SerializedName("default")
    private String defaultValue;
    private int width;
    private String src;

    public String getId()
    {
        return id;
    }

    public String getType()
    {
        return type;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public int getWidth()
    {
        return width;
    }

    public String getSrc()
    {
        return src;
    }

    @Override
    public void readFromParcel(Parcel source)
    {
        // Must read in the same order writeToParcel writes; swapping two of the strings would put
        // their values in the wrong fields.
        id = source.readString();
        type = source.readString();
        defaultValue = source.readString();
        width = source.readInt();
        src = source.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(defaultValue);
        dest.writeInt(width);
        dest.writeString(src);
    }
}
