/*
 * Holds the transforms for one animation frame, looks one up by object id, and parcels the list as
 * a typed list.
 */
package com.evleno.login.education.model;

import android.os.Parcel;
import android.text.TextUtils;

import com.evleno.utils.ITPParcelable;

import java.util.ArrayList;

import app.ui.ParcelableCreator;

public class Frame implements ITPParcelable
{

    public static final ParcelableCreator<Frame> CREATOR = new ParcelableCreator<>(Frame.class);
    private ArrayList<Transform> transforms = new ArrayList<>();

    /**
     * Scans the list and returns the first transform whose id matches. A null or empty id, or no
     * match, gives null, which EducationView treats as alpha 0, scale 1, centred.
     */
    public Transform getTransformForObjectId(String id)
    {
        if (TextUtils.isEmpty(id))
        {
            return null;
        }

        for (Transform transform : transforms)
        {
            if (id.equals(transform.getId()))
            {
                return transform;
            }
        }
        return null;
    }

    @Override
    public void readFromParcel(Parcel source)
    {
        source.readTypedList(transforms, Transform.CREATOR);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeTypedList(transforms);
    }
}
