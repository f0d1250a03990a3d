/*
 * Generic Parcelable.Creator that builds ITPParcelable objects by reflection. createFromParcel
 * makes an instance through the class's no-argument constructor and lets it fill itself with
 * readFromParcel. newArray allocates an array of the real element class.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.evleno.utils.ITPParcelable;

import java.lang.reflect.Array;

/**
 * Provides a default implementation for Parcelable.Creator that can be used with ITPParcelable classes.
 */
public final class ParcelableCreator<T extends ITPParcelable>
  implements android.os.Parcelable.Creator<T>
{
    private Class<T> contentClass;

    public ParcelableCreator(Class<T> contentClass)
    {
        this.contentClass = contentClass;
    }

    @Override
    public T createFromParcel(Parcel in)
    {
        return instantiateFromParcel(in);
    }

    @Override
    public T[] newArray(int i)
    {
        // Array.newInstance creates an array of contentClass rather than of Object, so the
        // unchecked cast to T[] holds at run time.
        return (T[]) Array.newInstance(this.contentClass, i);
    }

    private T instantiateFromParcel(Parcel in)
    {
        T content = null;

        try
        {
            // If instantiation fails, the stack trace is printed and null is returned without
            // reading the parcel.
            content = contentClass.newInstance();
            content.readFromParcel(in);
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

        return content;
    }
}
