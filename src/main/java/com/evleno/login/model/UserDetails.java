/*
 * Holds the signed-in user's email, username, contact name, culture and feature flags, and carries
 * them between components as a Parcelable. The public constructor assigns all five values, while
 * the no-arg one leaves them null.
 */
package com.evleno.login.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evleno.model.FeatureFlags;

public class UserDetails implements Parcelable {
	public String email;
	public String username;
	public String contactName;
	public String culture;
	public FeatureFlags featureFlags;

	public UserDetails() {
		super();
	}

	public UserDetails(String email, String username,
					   String contactName, String culture,
					   FeatureFlags featureFlags) {
		this.email = email;
		this.username = username;
		this.contactName = contactName;
		this.culture = culture;
		this.featureFlags = featureFlags;
	}

	// <editor-fold defaultstate="collapsed" desc="Parcelable">
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Four strings and then the flags object, an order the Parcel constructor must read back
		// the same way.
		dest.writeString(this.email);
		dest.writeString(this.username);
		dest.writeString(this.contactName);
		dest.writeString(this.culture);
		dest.writeParcelable(this.featureFlags, flags);
	}

	protected UserDetails(Parcel in) {
		this.email = in.readString();
		this.username = in.readString();
		this.contactName = in.readString();
		this.culture = in.readString();
		// The flags class's own class loader is passed so its type can be resolved while reading.
		this.featureFlags = in.readParcelable(FeatureFlags.class.getClassLoader());
	}

	public static final Parcelable.Creator<UserDetails> CREATOR = new Parcelable.Creator<UserDetails>() {
		public UserDetails createFromParcel(Parcel source) {
			return new UserDetails(source);
		}

		public UserDetails[] newArray(int size) {
			return new UserDetails[size];
		}
	};
	// </editor-fold>
}
