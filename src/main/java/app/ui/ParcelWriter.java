/*
 * Writes fields into a Parcel in a tagged layout. Each fixed-size field starts with one int that
 * packs its id into the low 16 bits and its size into the high 16. Variable data starts with a
 * 0xFFFF high half followed by a separate size int. beginVariableData reserves the size slot and
 * returns where the payload starts; finishVariableData goes back to fill in the bytes written and
 * then returns to the end. Begin and finish calls must therefore pair up in nested order, as
 * beginObjectHeader and finishObjectHeader do around a whole object.
 */
package app.ui;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes objects as safe parcels: each field behind a header with its id and size, the whole object
 * behind a header that holds its total size.
 */
public final class ParcelWriter {
    /**
     * This is the id written in the header that wraps a whole object.
     */
    private static final int OBJECT_HEADER = 20293;

    private ParcelWriter() {
    }

    public static int beginObjectHeader(Parcel parcel) {
        return beginVariableData(parcel, OBJECT_HEADER);
    }

    public static void finishObjectHeader(Parcel parcel, int start) {
        finishVariableData(parcel, start);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        // The size 4 goes in the high half and the id in the low half; for example, id 3 gives the
        // header 0x00040003, followed by the value.
        parcel.writeInt((4 << 16) | id);
        parcel.writeInt(value);
    }

    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null) {
            // A null field is either skipped entirely or, when writeNull is set, written as a bare
            // id whose high half, and so its size, is 0.
            writeNullField(parcel, id, writeNull);
            return;
        }
        int start = beginVariableData(parcel, id);
        parcel.writeString(value);
        finishVariableData(parcel, start);
    }

    public static void writeIBinder(Parcel parcel, int id, IBinder value, boolean writeNull) {
        if (value == null) {
            writeNullField(parcel, id, writeNull);
            return;
        }
        int start = beginVariableData(parcel, id);
        parcel.writeStrongBinder(value);
        finishVariableData(parcel, start);
    }

    public static void writeBundle(Parcel parcel, int id, Bundle value, boolean writeNull) {
        if (value == null) {
            writeNullField(parcel, id, writeNull);
            return;
        }
        int start = beginVariableData(parcel, id);
        parcel.writeBundle(value);
        finishVariableData(parcel, start);
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            writeNullField(parcel, id, writeNull);
            return;
        }
        int start = beginVariableData(parcel, id);
        value.writeToParcel(parcel, flags);
        finishVariableData(parcel, start);
    }

    /** Writes the count, then each element behind its size (0 for a null element). */
    public static <T extends Parcelable> void writeTypedArray(Parcel parcel, int id, T[] values, int flags, boolean writeNull) {
        if (values == null) {
            writeNullField(parcel, id, writeNull);
            return;
        }
        int start = beginVariableData(parcel, id);
        // The element count comes first, inside the variable-size block, so the block's size
        // covers the count and every element.
        parcel.writeInt(values.length);
        for (T value : values) {
            if (value == null) {
                parcel.writeInt(0);
            } else {
                // An int slot is reserved before each element; once the element is written, the
                // code goes back and stores the element's byte length there, then returns to the
                // end.
                int sizePosition = parcel.dataPosition();
                parcel.writeInt(1);
                int itemStart = parcel.dataPosition();
                value.writeToParcel(parcel, flags);
                int end = parcel.dataPosition();
                parcel.setDataPosition(sizePosition);
                parcel.writeInt(end - itemStart);
                parcel.setDataPosition(end);
            }
        }
        finishVariableData(parcel, start);
    }

    private static void writeNullField(Parcel parcel, int id, boolean writeNull) {
        if (writeNull) {
            parcel.writeInt(id);
        }
    }

    private static int beginVariableData(Parcel parcel, int id) {
        // All 16 high bits set marks a field whose size is not packed into the header; the real
        // size follows in the next int.
        parcel.writeInt(0xFFFF0000 | id);
        // This int is the size slot that finishVariableData later overwrites.
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void finishVariableData(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // start - 4 is the size slot written just before the payload; for example, a payload
        // running from 108 to 132 stores 24 at 104.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
