/*
 * Defines a fixed account-name field that starts disabled, takes its label and original name from
 * a string resource, and uses the key "AccountName". That is the same key
 * CrmContact.setAccountName stores its value under. Parceling reuses CrmField's layout without
 * adding any data.
 */
package com.evleno.crm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evleno.R;

import app.ui.MainApplication;

public class CrmAccountField extends CrmField {
    public CrmAccountField() {
        this.enabled = false;
        label = MainApplication.getInstance().getString(R.string.crm_account_name);
        originalName = MainApplication.getInstance().getString(R.string.crm_account_name);
        name = "AccountName";
        // Code 0 is what CrmField assigns to "textfield", so this value is handled as plain text.
        type = 0;
    }


    public static final Parcelable.Creator<CrmAccountField> CREATOR = new Parcelable.Creator<CrmAccountField>() {
        @Override
        public final CrmAccountField createFromParcel(Parcel parcel) {return new CrmAccountField(parcel);}
       @Override
       public final CrmAccountField[] newArray(int i) {
           return new CrmAccountField[i];
       }
    };

    @Override
    public int describeContents() {
       return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
       super.writeToParcel(parcel, flags);
    }
    protected CrmAccountField(Parcel parcel) {
       super(parcel);
    }
}
