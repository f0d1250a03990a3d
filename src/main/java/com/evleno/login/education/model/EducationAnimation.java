/*
 * Groups an animation's frames with the objects they animate, and parcels both as typed lists,
 * frames first and objects second. Each frame's transforms are matched to objects by id.
 */
package com.evleno.login.education.model;

import android.os.Parcel;

import com.evleno.utils.ITPParcelable;

import java.util.ArrayList;

import app.ui.ParcelableCreator;

public class EducationAnimation implements ITPParcelable
{

    public static final ParcelableCreator<EducationAnimation> CREATOR = new ParcelableCreator<>(EducationAnimation.class);
    private ArrayList<Frame> frames = new ArrayList<>();
    private ArrayList<AnimationObject> objects = new ArrayList<>();

    public ArrayList<Frame> getFrames()
    {
        return frames;
    }

    public ArrayList<AnimationObject> getObjects()
    {
        return objects;
    }

    @Override
    public void readFromParcel(Parcel source)
    {
        // The lists start non-null because readTypedList fills the list it is given. The read
        // order must match the write order, frames before objects.
        source.readTypedList(frames, Frame.CREATOR);
        source.readTypedList(objects, AnimationObject.CREATOR);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeTypedList(frames);
        dest.writeTypedList(objects);
    }
}
