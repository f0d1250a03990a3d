/*
 * Holds an integer x,y pair read from a two-element JSON array, with equality by value and Parcel
 * support.
 */
package com.evleno.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class SPPoint implements Parcelable
{
    private int x = 0;
    private int y = 0;

    public SPPoint()
    {
    }

    public final void readFromJson(JsonElement jsonElement)
    {
        JsonArray array;

        // For null, non-array or wrong-length input, x and y keep their values.
        if (jsonElement == null || !jsonElement.isJsonArray())
        {
            return;
        }

        array = jsonElement.getAsJsonArray();
        // [12, 40] sets x to 12 and y to 40, while [1, 2, 3] changes nothing. A non-numeric
        // element throws from Gson's getAsInt.
        if (array.size() == 2)
        {
            this.x = array.get(0).getAsInt();
            this.y = array.get(1).getAsInt();
        }
    }

    @Override
    public boolean equals(Object object)
    {
        if (object instanceof SPPoint && object != null)
        {
            SPPoint point = (SPPoint) object;

            // Points with the same coordinates are equal; any other type falls back to the
            // identity check.
            return point.x == x && point.y == y;
        }

        return super.equals(object);
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals; for x 2 and y 3 it gives 31*2+3 = 65.
        return 31 * x + y;
    }

    @Override
    public String toString()
    {
        return new StringBuilder()
                .append("x:")
                .append(x)
                .append(" y:")
                .append(y)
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
        // x is written first and y second, the order the Parcel constructor reads them in.
        dest.writeInt(this.x);
        dest.writeInt(this.y);
    }

    protected SPPoint(Parcel in)
    {
        this.x = in.readInt();
        this.y = in.readInt();
    }

    public static final Creator<SPPoint> CREATOR = new Creator<SPPoint>()
    {
        @Override
        public SPPoint createFromParcel(Parcel source)
        {
            return new SPPoint(source);
        }

        @Override
        public SPPoint[] newArray(int size)
        {
            return new SPPoint[size];
        }
    };
}
