/*
 * Holds the tokens and endpoint URLs of an external CRM sign-in, along with the instance id and
 * name. parseFromUri fills it from query parameters, copyFrom copies another instance into this
 * one, and isIncomplete reports whether any of the four core values is missing. Equality looks
 * only at those four values. getLoginErrorMessageRes turns a numeric failure code into a string
 * resource for display.
 */
package com.evleno.login.model;

import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import com.evleno.R;
import com.evleno.utils.ITPParcelable;

import app.ui.ParcelableCreator;

public class SalesforceAuthInfo implements ITPParcelable {
	public String accessToken;
	public String refreshToken;
	public String serviceUrl;
	public String identityUrl;
	public String instanceId;
	public String instanceName;

	public SalesforceAuthInfo() {
		super();

		// defaults
		this.identityUrl = null;
		this.serviceUrl = null;
		this.refreshToken = null;
		this.accessToken = null;
	}

	/**
	 * Only codes 1, 3 and 4 have their own messages, and any other code, such as 2 or 0, gets the
	 * generic failure text.
	 */
	public static final int getLoginErrorMessageRes(int errorCode) {
		switch (errorCode) {
			case 1:
				return R.string.setting_crm_salesforce_login_failed_nouser;
			case 3:
				return R.string.setting_crm_salesforce_login_failed_noacces;
			case 4:
				return R.string.setting_crm_salesforce_login_failed_differentorg;
			default:
				return R.string.setting_crm_salesforce_login_failed_message;
		}
	}

	/**
	 * All six fields are overwritten, and an absent parameter sets its field to null.
	 */
	public final void parseFromUri(Uri uri) {
		this.accessToken = uri.getQueryParameter("accessToken");
		this.refreshToken = uri.getQueryParameter("refreshToken");
		this.serviceUrl = uri.getQueryParameter("serviceUrl");
		this.identityUrl = uri.getQueryParameter("identityUrl");
		this.instanceId = uri.getQueryParameter("salesforce_instance_id");
		this.instanceName = uri.getQueryParameter("salesforce_instance_name");
	}

	/**
	 * For a null source, only the four core fields are cleared, and instanceId and instanceName
	 * keep their current values.
	 */
	public final void copyFrom(SalesforceAuthInfo other) {
		if (other == null) {
			accessToken = refreshToken = serviceUrl = identityUrl = null;
		} else {
			accessToken = other.accessToken;
			refreshToken = other.refreshToken;
			serviceUrl = other.serviceUrl;
			identityUrl = other.identityUrl;
			instanceId = other.instanceId;
			instanceName = other.instanceName;
		}
	}

	public final boolean isIncomplete() {
		// True when any of the four core values is null or empty. The instance id and name are not
		// checked.
		return (TextUtils.isEmpty(accessToken)
				|| TextUtils.isEmpty(refreshToken)
				|| TextUtils.isEmpty(serviceUrl)
				|| TextUtils.isEmpty(identityUrl));
	}

	// <editor-fold defaultstate="collapsed" desc="Compare">
	@Override
	@SuppressWarnings("EqualsReplaceableByObjectsCall")
	public boolean equals(Object obj) {
		// only compare against other salesforce auth info
		if ((obj instanceof SalesforceAuthInfo)) {
			if (obj == null) {
				return super.equals(obj);
			}
			final SalesforceAuthInfo authInfo = (SalesforceAuthInfo) obj;
			// check common fields for equality
			return TextUtils.equals(authInfo.accessToken, this.accessToken)
					&& TextUtils.equals(authInfo.refreshToken, this.refreshToken)
					&& TextUtils.equals(authInfo.serviceUrl, this.serviceUrl)
					&& TextUtils.equals(authInfo.identityUrl, this.identityUrl);
		}

		// Any object that is not of this type is equal only if it is this same instance.
		return super.equals(obj);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Parcelable">
	@Override
	public void readFromParcel(Parcel in) {
		// The read order must match writeToParcel field for field.
		this.accessToken = in.readString();
		this.refreshToken = in.readString();
		this.serviceUrl = in.readString();
		this.identityUrl = in.readString();
		this.instanceId = in.readString();
		this.instanceName = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.accessToken);
		dest.writeString(this.refreshToken);
		dest.writeString(this.serviceUrl);
		dest.writeString(this.identityUrl);
		dest.writeString(this.instanceId);
		dest.writeString(this.instanceName);
	}

	public static final ParcelableCreator<SalesforceAuthInfo> CREATOR = new ParcelableCreator<>(SalesforceAuthInfo.class);
	// </editor-fold>
}
