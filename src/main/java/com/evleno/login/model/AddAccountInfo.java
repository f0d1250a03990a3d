/*
 * Carries the state of an add-account step between components as a Parcelable: whether it is
 * enabled, the login options offered, the chosen option, the environment, auth data and user
 * details. Every field is public and set directly by callers, and only enabled gets a default
 * (false).
 */
package com.evleno.login.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evleno.session.SPEnvironment;

import java.util.List;

public class AddAccountInfo implements Parcelable {
	public boolean                  enabled;
	public List<LoginOption>        loginOptions;
	public SPEnvironment            environment;
	public LoginOption              loginOption;
	public LoginAuthInfo            authInfo;
	public UserDetails              userDetails;

	public AddAccountInfo() {
		super();

		// defaults
		this.enabled = false;
	}

	// <editor-fold defaultstate="collapsed" desc="Parcelable">
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor exactly, and a
		// boolean goes as one byte, 1 or 0.
		dest.writeByte(enabled ? (byte) 1 : (byte) 0);
		dest.writeTypedList(loginOptions);
		dest.writeParcelable(environment, flags);
		dest.writeParcelable(loginOption, flags);
		dest.writeParcelable(authInfo, flags);
		dest.writeParcelable(userDetails, flags);
	}

	/**
	 * Fields are read back in the order writeToParcel wrote them, and any nonzero byte counts as
	 * enabled.
	 */
	protected AddAccountInfo(Parcel in) {
		enabled = in.readByte() != 0;
		loginOptions = in.createTypedArrayList(LoginOption.CREATOR);
		environment = in.readParcelable(SPEnvironment.class.getClassLoader());
		loginOption = in.readParcelable(LoginOption.class.getClassLoader());
		authInfo = in.readParcelable(LoginAuthInfo.class.getClassLoader());
		userDetails = in.readParcelable(UserDetails.class.getClassLoader());
	}

	public static final Creator<AddAccountInfo> CREATOR = new Creator<AddAccountInfo>() {
		@Override
		public AddAccountInfo createFromParcel(Parcel source) {
			return new AddAccountInfo(source);
		}

		@Override
		public AddAccountInfo[] newArray(int size) {
			return new AddAccountInfo[size];
		}
	};
	// </editor-fold>
}
