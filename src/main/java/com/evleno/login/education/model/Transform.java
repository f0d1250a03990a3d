/*
 * Carries one object's state in a frame: an id, an optional alpha and scale, and a position
 * wrapper mapped from the JSON key "frame". When parcelled, a null alpha or scale is written as
 * the float -1 and turned back into null when read, so the boxed Float fields keep their absent
 * state across a Parcel.
 */
package com.evleno.login.education.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.evleno.utils.ITPParcelable;

import app.ui.ParcelableCreator;

public class Transform implements ITPParcelable
{

    public static final ParcelableCreator<Transform> CREATOR = new ParcelableCreator<>(Transform.class);
    private String id;
    private Float alpha;
    private Float scale;
    @SerializedName("frame")
    private PositionWrapper positionWrapper;

    public String getId()
    {
        return id;
    }

    public Float getAlpha()
    {
        return alpha;
    }

    public Float getScale()
    {
        return scale;
    }

    public PositionWrapper getPositionWrapper()
    {
        return positionWrapper;
    }

    @Override
    public void readFromParcel(Parcel source)
    {
        id = source.readString();
        // -1 marks a missing value
        float alphaValue = source.readFloat();
        alpha = alphaValue == -1f ?  null : alphaValue;
        float scaleValue = source.readFloat();
        scale = scaleValue == -1f ?  null : scaleValue;
        // Read last to match writeToParcel; the class loader is passed so the parcelled
        // PositionWrapper can be recreated.
        positionWrapper = source.readParcelable(PositionWrapper.class.getClassLoader());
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
        dest.writeFloat(alpha == null ? -1f : alpha);
        dest.writeFloat(scale == null ? -1f : scale);
        dest.writeParcelable(positionWrapper, flags);
    }
}
