/*
 * Holds one recipient's id and contact details and fills itself from a Parcel through
 * readFromParcel rather than through a Parcel constructor. CREATOR is built from the class object.
 * readFromParcel reads the long id and then five strings, in exactly the order writeToParcel
 * writes them.
 */
package com.evleno.showcasereports.model;

import android.os.Parcel;

import com.evleno.utils.ITPParcelable;

import app.ui.ParcelableCreator;

/**
 * 
 * This class represents the Showcase Recipient model object
 * 
 */
public class ShowcaseRecipient implements ITPParcelable {
	public long recipientId = -1;
	public String name;
	public String email;
	public String company;
	public String phone;
	public String address;
	
	/**
	 * The class declares no constructor, so only the implicit no-argument one exists.
	 */
	public static final ParcelableCreator<ShowcaseRecipient> CREATOR = new ParcelableCreator<ShowcaseRecipient>(
			ShowcaseRecipient.class);

	@Override
	public void readFromParcel(Parcel in) {
		this.recipientId = in.readLong();
		this.name = in.readString();
		this.email = in.readString();
		this.company = in.readString();
		this.phone = in.readString();
		this.address = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(recipientId);
		dest.writeString(name);
		dest.writeString(email);
		dest.writeString(company);
		dest.writeString(phone);
		dest.writeString(address);
	}
}
