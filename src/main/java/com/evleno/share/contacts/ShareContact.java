package com.evleno.share.contacts;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import app.ui.CodeTable;

/**
 * A share recipient: a stored contact (type 1 local, 2 CRM contact, 3 CRM lead), an address-book
 * entry (type 0) or a typed address; only stored contacts have an id other than -1.
 */
public class ShareContact implements Parcelable, Serializable {
    private long id = -1;
    private int type;
    private String email = "";
    private String firstName;
    private String lastName;
    private String name;
    private String organisation;

    public ShareContact() {
    }

    /** A row of contactview (ContactViewBuilder.columns). */
    public static ShareContact fromInternalCursor(Cursor cursor) {
        ShareContact contact = new ShareContact();
        contact.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        contact.type = CodeTable.normalize(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        contact.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("contact_email")));
        contact.firstName = cursor.getString(cursor.getColumnIndexOrThrow("contact_firstname"));
        contact.lastName = cursor.getString(cursor.getColumnIndexOrThrow("contact_lastname"));
        String organisation = cursor.getString(cursor.getColumnIndexOrThrow("contact_organisation"));
        // contactview sorts a missing organisation last with the placeholder \u00ff.
        contact.organisation = "\u00ff".equals(organisation) ? null : organisation;
        return contact;
    }

    /** A row of the address book's email filter (AddressBookSource.PROJECTION). */
    public static ShareContact fromAddressBookCursor(Cursor cursor) {
        ShareContact contact = new ShareContact();
        contact.name = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
        contact.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("data1")));
        return contact;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email == null ? "" : email;
    }

    /** The display name, else first and last name joined; null when there is none. */
    public String getName() {
        if (!TextUtils.isEmpty(name)) return name;
        String joined = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        return joined.isEmpty() ? null : joined;
    }

    public String getOrganisation() {
        return organisation;
    }

    /** Stored in the local contact table, so showcases can link it by id. */
    public boolean isInternalContact() {
        return id != -1;
    }

    public boolean isCRMContact() {
        return type == 2 || type == 3;
    }

    public boolean isLead() {
        return type == 3;
    }

    /** Marks a contact that the share stores as a new local contact. */
    public void setWasNewContact() {
        type = 1;
    }

    @Override
    public String toString() {
        return email;
    }

    public static final Parcelable.Creator<ShareContact> CREATOR = new Parcelable.Creator<ShareContact>() {
        @Override
        public ShareContact createFromParcel(Parcel in) {
            ShareContact contact = new ShareContact();
            contact.id = in.readLong();
            contact.type = in.readInt();
            contact.email = in.readString();
            contact.firstName = in.readString();
            contact.lastName = in.readString();
            contact.name = in.readString();
            contact.organisation = in.readString();
            return contact;
        }

        @Override
        public ShareContact[] newArray(int size) {
            return new ShareContact[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeInt(type);
        out.writeString(email);
        out.writeString(firstName);
        out.writeString(lastName);
        out.writeString(name);
        out.writeString(organisation);
    }
}
