/*
 * Holds one share request: a type code, the picked content items, and an optional subject and
 * message. The no-arg constructor fixes the type at 1 and starts an empty list, while parseType
 * maps "email" to 1 and "link" to 2. writeToParcel and the Parcel constructor must use the same
 * field order so that CREATOR can rebuild the object.
 */
package com.evleno.share.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evleno.content.picker.model.ContentPickerItem;

import java.util.ArrayList;
import java.util.Locale;

import app.ui.TextHelper;

public class EvlenoShare implements Parcelable {

    private final int type;
    public final ArrayList<ContentPickerItem> items;
    public String subject;
    public String message;

    public EvlenoShare() {
        type = 1;
        items = new ArrayList<>();
    }

    /**
     * The input is trimmed and lower-cased with Locale.ROOT, so " Email " gives 1 on any device
     * locale; empty input or any other word throws IllegalArgumentException.
     */
    public static int parseType(String type)
    {
        if (TextHelper.isEmpty(type))
            throw new IllegalArgumentException("Type was empty.");

        String lower = type.toLowerCase(Locale.ROOT).trim();
        switch (lower) {
            case "email":
                return 1;

            case "link":
                return 2;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeTypedList(items);
        dest.writeString(subject);
        dest.writeString(message);
    }

    /**
     * Reads type, items, subject and message in exactly the order writeToParcel wrote them;
     * changing one side without the other corrupts every later field.
     */
    protected EvlenoShare(Parcel in) {
        type = in.readInt();
        items = in.createTypedArrayList(ContentPickerItem.CREATOR);
        subject = in.readString();
        message = in.readString();
    }

    public static final Creator<EvlenoShare> CREATOR = new Creator<EvlenoShare>() {
        @Override
        public EvlenoShare createFromParcel(Parcel in) {
            return new EvlenoShare(in);
        }

        @Override
        public EvlenoShare[] newArray(int size) {
            return new EvlenoShare[size];
        }
    };
}
