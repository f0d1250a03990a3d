/*
 * Writes and reads a service request object in the safe-parcel layout: an object header, then
 * fields each tagged with a numeric id. writeRequest emits ids 1 to 8 and 10 between
 * beginObjectHeader and finishObjectHeader, passing back the position the first call returned.
 * readRequest reads headers until the recorded end, storing each known id in a local and skipping
 * other ids, so field order may vary. A field missing from the parcel keeps its default of 0 or
 * null. The Parcelable.Creator methods delegate to readRequest and newRequestArray.
 */
package app.ui;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.common.internal.zzj;
import com.google.android.gms.common.zzc;

public class GetServiceRequestCreator implements Parcelable.Creator {
    public static void writeRequest(zzj paramGetServiceRequest, Parcel paramParcel, int paramInt) {
        int i = ParcelWriter.beginObjectHeader(paramParcel);
        ParcelWriter.writeInt(paramParcel, 1, paramGetServiceRequest.ˊ);
        ParcelWriter.writeInt(paramParcel, 2, paramGetServiceRequest.ˏ);
        ParcelWriter.writeInt(paramParcel, 3, paramGetServiceRequest.ˎ);
        ParcelWriter.writeString(paramParcel, 4, paramGetServiceRequest.ˋ, false);
        ParcelWriter.writeIBinder(paramParcel, 5, paramGetServiceRequest.ॱ, false);
        ParcelWriter.writeTypedArray(paramParcel, 6, paramGetServiceRequest.ʻ, paramInt, false);
        ParcelWriter.writeBundle(paramParcel, 7, paramGetServiceRequest.ॱॱ, false);
        ParcelWriter.writeParcelable(paramParcel, 8, paramGetServiceRequest.ᐝ, paramInt, false);
        // No id 9 is written; the ids here must match the cases in readRequest, or the field would
        // be skipped on reading.
        ParcelWriter.writeTypedArray(paramParcel, 10, paramGetServiceRequest.ʽ, paramInt, false);
        ParcelWriter.finishObjectHeader(paramParcel, i);
    }

    @Override
    public Object createFromParcel(Parcel paramParcel) {
        return readRequest(paramParcel);
    }

    public zzj readRequest(Parcel paramParcel) {
        // The returned value is the parcel position where this object's data ends; the loop reads
        // field headers until the position reaches it.
        int end = zzb.validateObjectHeader(paramParcel);
        int field1 = 0;
        int field2 = 0;
        int field3 = 0;
        String text = null;
        IBinder binder = null;
        Scope[] scopes = null;
        Bundle bundle = null;
        Account account = null;
        zzc[] items = null;
        while (paramParcel.dataPosition() < end) {
            int header = zzb.readHeader(paramParcel);
            // The header carries the field id that picks the case, and it is passed to each
            // reader.
            switch (zzb.getFieldId(header)) {
                case 1:
                    field1 = zzb.readInt(paramParcel, header);
                    break;
                case 2:
                    field2 = zzb.readInt(paramParcel, header);
                    break;
                case 3:
                    field3 = zzb.readInt(paramParcel, header);
                    break;
                case 4:
                    text = zzb.createString(paramParcel, header);
                    break;
                case 5:
                    binder = zzb.readIBinder(paramParcel, header);
                    break;
                case 6:
                    scopes = zzb.createTypedArray(paramParcel, header, Scope.CREATOR);
                    break;
                case 7:
                    bundle = zzb.createBundle(paramParcel, header);
                    break;
                case 8:
                    account = zzb.createParcelable(paramParcel, header, Account.CREATOR);
                    break;
                case 10:
                    items = zzb.createTypedArray(paramParcel, header, zzc.CREATOR);
                    break;
                default:
                    // unknown field ids are skipped
                    zzb.skipUnknownField(paramParcel, header);
                    break;
            }
        }
        // A position past end after the loop means a field read ran beyond the object, which
        // raises an exception instead of returning a request.
        if (paramParcel.dataPosition() != end) {
            throw new zzb.zza(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), paramParcel);
        }
        // The constructor arguments follow field ids 1 to 8 and then 10.
        return new zzj(field1, field2, field3, text, binder, scopes, bundle, account, items);
    }

    @Override
    public Object[] newArray(int paramInt) {
        return newRequestArray(paramInt);
    }

    public zzj[] newRequestArray(int paramInt) {
        // Returns a new array of nulls of the requested size, as Parcelable.Creator.newArray
        // requires.
        return new zzj[paramInt];
    }
}
