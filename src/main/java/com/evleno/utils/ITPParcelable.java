/*
 * Parcelable that can also refill an existing instance from a parcel.
 */
package com.evleno.utils;

import android.os.Parcel;
import android.os.Parcelable;

public interface ITPParcelable extends Parcelable {

    void readFromParcel(Parcel parcel);
}
