package com.evleno.login.education.model;

import android.os.Parcel;

import com.evleno.utils.ITPParcelable;

import app.ui.ParcelableCreator;

/**
 * The "frame" of a transform: where the object stands, in units of 1/1024 of the view's size.
 */
public class PositionWrapper implements ITPParcelable
{
    public static final ParcelableCreator<PositionWrapper> CREATOR = new ParcelableCreator<>(PositionWrapper.class);
    private Position position = new Position();

    public Position getPosition()
    {
        return position;
    }

    @Override
    public void readFromParcel(Parcel source)
    {
        position = new Position();
        position.x = source.readFloat();
        position.y = source.readFloat();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeFloat(position.x);
        dest.writeFloat(position.y);
    }

    public static class Position
    {
        private float x;
        private float y;

        public float getX()
        {
            return x;
        }

        public float getY()
        {
            return y;
        }
    }
}
