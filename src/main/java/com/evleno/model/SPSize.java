/*
 * Holds a width and a height, plus maxDimension, as a Parcelable value that equals and hashCode
 * compare by width and height alone.
 */
package com.evleno.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * maxDimension is parcelled but takes no part in equals or toString, and the two-argument constructor
 * leaves it 0.
 */
public class SPSize implements Parcelable
{
    public int width = 0;
    public int maxDimension = 0;
    public int height = 0;

    public SPSize()
    {

    }

    /**
     * Sets only width and height; the fields keep their zero defaults otherwise.
     */
    public SPSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object object)
    {
        if (object instanceof SPSize && object != null)
        {
            SPSize spSize = (SPSize) object;

            // Sizes with the same width and height are equal; any other type falls back to the
            // identity check.
            return spSize.width == width && spSize.height == height;
        }

        return super.equals(object);
    }

    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals; for 100 by 50 it gives 31*100+50 = 3150, so sizes
        // that differ only in maxDimension share a hash.
        return 31 * width + height;
    }

    @Override
    public String toString()
    {
        return new StringBuilder()
                .append("w:")
                .append(width)
                .append(" h:")
                .append(height)
                .toString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Written as width, height, maxDimension, not in declaration order. The Parcel constructor reads
        // in the same order.
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.maxDimension);
    }

    /**
     * Reads in the order writeToParcel wrote them, so all three values come back in place.
     */
    protected SPSize(Parcel in)
    {
        this.width = in.readInt();
        this.height = in.readInt();
        this.maxDimension = in.readInt();
    }

    public static final Creator<SPSize> CREATOR = new Creator<SPSize>()
    {
        @Override
        public SPSize createFromParcel(Parcel source)
        {
            return new SPSize(source);
        }

        @Override
        public SPSize[] newArray(int size)
        {
            return new SPSize[size];
        }
    };

}
