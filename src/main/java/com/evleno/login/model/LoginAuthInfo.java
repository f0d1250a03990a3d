/*
 * Holds the credentials returned by a login: an API key, positive organisation and user ids, and
 * nested token data. parseFromUri fills these from a URI's query parameters and throws
 * LoginAuthInfoException on a missing key or a non-positive id. The object also crosses process
 * boundaries as a parcel.
 */
package com.evleno.login.model;

import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import com.evleno.utils.ITPParcelable;

import app.ui.ParcelableCreator;

public class LoginAuthInfo implements ITPParcelable {
	public String apiKey;
	@SuppressWarnings("WeakerAccess")
	public int organisationId;
	public int userId;
	public SalesforceAuthInfo salesforceAuthInfo;

	/**
	 * The nested token holder is created up front, so it is non-null until a parcel read replaces
	 * it.
	 */
	public LoginAuthInfo() {
		super();

		// defaults
		this.salesforceAuthInfo = new SalesforceAuthInfo();
	}

	/**
	 * Fields are assigned one at a time, so a failure part way leaves the earlier ones set. For
	 * example, "?apiKey=k&organisationId=0&userId=5" stores apiKey "k" and then throws at the
	 * organisation id. A missing or non-numeric id makes Integer.valueOf throw
	 * NumberFormatException, not LoginAuthInfoException.
	 */
	public final void parseFromUri(Uri uri) throws LoginAuthInfoException {
		final String keyApiKey = "apiKey";
		final String keyOrgId = "organisationId";
		final String keyUserId = "userId";

		// parse api key
		String apiKeyValue = uri.getQueryParameter(keyApiKey);
		if (TextUtils.isEmpty(apiKeyValue)) {
			throw new LoginAuthInfoException(keyApiKey + " cannot be null");
		} else {
			this.apiKey = apiKeyValue;
		}

		// parse org id
		int orgId = Integer.valueOf(uri.getQueryParameter(keyOrgId));
		if (orgId > 0) {
			this.organisationId = orgId;
		} else {
			throw new LoginAuthInfoException(keyOrgId + " must be higher then 0. Given: " + orgId);
		}

		// parse user id
		setUserId(Integer.valueOf(uri.getQueryParameter(keyUserId)));
	}

	// <editor-fold defaultstate="collapsed" desc="Getter/Setter">
	public final void setUserId(int value) throws LoginAuthInfoException {
		if (value > 0) {
			this.userId = value;
		} else {
			throw new LoginAuthInfoException("userId must be higher then 0. Given: " + value);
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Parcelable">
	@Override
	public void readFromParcel(Parcel in) {
		// Must mirror the field order in writeToParcel: string, int, int, then the nested
		// parcelable.
		this.apiKey = in.readString();
		this.organisationId = in.readInt();
		this.userId = in.readInt();
		this.salesforceAuthInfo = in.readParcelable(SalesforceAuthInfo.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.apiKey);
		dest.writeInt(this.organisationId);
		dest.writeInt(this.userId);
		dest.writeParcelable(this.salesforceAuthInfo, flags);
	}

	public static final ParcelableCreator<LoginAuthInfo> CREATOR = new ParcelableCreator<>(LoginAuthInfo.class);
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Sub classes">
	@SuppressWarnings("WeakerAccess")
	public static final class LoginAuthInfoException extends Exception {
		public LoginAuthInfoException(String message) {
			super(message);
		}
	}
	// </editor-fold>
}
