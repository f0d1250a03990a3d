/*
 * Describes one way to sign in: its LoginType, plus, for non-internal types, a login URL, id, logo
 * URL, name and external id. It can be built from a JSON object, and it travels as both a
 * Parcelable and a Serializable. Equality compares every field, while ordering looks only at the
 * type, so options sort by type.
 */
package com.evleno.login.model;

import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.evleno.utils.ITPParcelable;

import java.io.Serializable;

import app.ui.JsonFields;
import app.ui.ParcelableCreator;

public class LoginOption implements ITPParcelable, Serializable, Comparable<LoginOption> {
	@SuppressWarnings("WeakerAccess")
    static final long serialVersionUID = -5838625986255057353L;

	/**
	 * The no-arg constructor leaves the type as Internal until a parcel read sets it.
	 */
	private LoginType type = LoginType.Internal;
	private String loginUrl;
	private int id;
	private String logoUrl;
	private String name;
	private String externalId;

	public LoginOption() {
		super();
	}

	public LoginOption(JsonObject jsonObject) {
		// parse type key and get it's enum value
		String typeValue = JsonFields.getString(jsonObject, "type");
		// LoginType.create throws IllegalArgumentException when the "type" value is missing or
		// unknown, so construction fails outright.
		type = LoginType.create(typeValue);

		// parse the fields used by external login types
		switch (type) {
			// An internal option keeps the remaining fields at their defaults, null strings and id
			// 0.
			case Internal:
				break;
			default:
				loginUrl = JsonFields.getString(jsonObject, "loginUrl");
				// An absent id becomes 0.
				id = JsonFields.getInt(jsonObject, "id", 0);
				logoUrl = JsonFields.getString(jsonObject, "logoUrl");
				name = JsonFields.getString(jsonObject, "name");
				externalId = JsonFields.getString(jsonObject, "externalId");
				break;
		}
	}

	// <editor-fold defaultstate="collapsed" desc="Getter">
	public LoginType getType() {
		return type;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public int getId() {
		return id;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getName() {
		return name;
	}

	public String getExternalId() {
		return externalId;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Parcelable">
	@Override
	public void readFromParcel(Parcel in) {
		// The type is restored from the key string that writeToParcel wrote, and the remaining
		// reads follow the same order as the writes.
		type = LoginType.create(in.readString());
		loginUrl = in.readString();
		id = in.readInt();
		logoUrl = in.readString();
		name = in.readString();
		externalId = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writing type.key instead of the enum name lets LoginType.create find the constant again
		// on read.
		dest.writeString(type.key);
		dest.writeString(loginUrl);
		dest.writeInt(id);
		dest.writeString(logoUrl);
		dest.writeString(name);
		dest.writeString(externalId);
	}

	public static final ParcelableCreator<LoginOption> CREATOR = new ParcelableCreator<>(LoginOption.class);
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Compare">
	@Override
	@SuppressWarnings("EqualsReplaceableByObjectsCall")
	public boolean equals(Object obj) {
		// don't bother if the other object is null
		if (obj == null) {
			// Object.equals(null) returns false, so a null argument is never equal.
			return super.equals(obj);
		}
		// check if object of correct type
		if (obj instanceof LoginOption) {
			LoginOption loginOption = (LoginOption) obj;
			// check type first
			if (!(loginOption.type == this.type)) {
				// Identity comparison is enough here because enum constants are singletons.
				return false;
			}
			// check common fields for equality
			if (!(loginOption.id == this.id)
					|| !TextUtils.equals(loginOption.loginUrl, this.loginUrl)
					|| !TextUtils.equals(loginOption.logoUrl, this.logoUrl)
					|| !TextUtils.equals(loginOption.name, this.name)
					|| !TextUtils.equals(loginOption.externalId, this.externalId)) {
				return false;
			}
			// if all checks passed return true
			return true;
		}

		// Any object that is not a LoginOption is equal only if it is this same instance.
		return super.equals(obj);
	}

	@Override
	public int compareTo(LoginOption another) {
		if (another == null) {
			// A null argument sorts before this option.
			return 1;
		}
		// Ordering uses only the declaration order Crm, Saml, Internal. Crm compared with Internal
		// gives a negative result, and two Saml options with different names compare as 0.
		return Integer.valueOf(type.ordinal()).compareTo(another.type.ordinal());
	}
	// </editor-fold>
}
