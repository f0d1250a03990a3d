/*
 * A CRM status made of an id, a label and an ARGB colour, built from JSON or a Parcel; NONE is a
 * fixed status with id 0 and the label "None".
 */
package com.evleno.crm.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import app.ui.JsonFields;

public class CrmStatus implements Parcelable {

	public static final CrmStatus NONE = new EmptyStatus();

	protected int id;
	protected String label;
	protected int colour;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Written in the order the Parcel constructor reads it; an EmptyStatus comes back from a
	 * parcel as a plain CrmStatus.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.label);
		dest.writeInt(this.colour);
	}

	@SuppressLint("ParcelCreator")
	static class EmptyStatus extends CrmStatus {
		public EmptyStatus() {
			super();
			id = 0;
			label = "None";
			colour = 0;
		}
	}

	/**
	 * Private, so outside code builds statuses only from JSON or a Parcel; the nested EmptyStatus
	 * can still call it.
	 */
	private CrmStatus() { }

	public CrmStatus(JsonObject json) {
		this();
		id = JsonFields.getInt(json, "id", 0);
		label = JsonFields.getString(json, "label");
		try {
			// The hex string is parsed and 0xff000000 is added, making six-digit values opaque:
			// "00ff00" gives 0x0000ff00 + 0xff000000 = 0xff00ff00.
			colour = Integer.parseInt(JsonFields.getString(json, "colour"), 16) + 0xff000000;
		} catch (NumberFormatException nfe) {
			// A colour string that cannot be parsed falls back to NONE's colour, 0.
			colour = NONE.colour;
		}
	}

	public final int getId() {
		return id;
	}

	public final String getLabel() {
		return label;
	}

	public final int getColour() {
		return colour;
	}

	public static final Parcelable.Creator<CrmStatus> CREATOR = new Parcelable.Creator<CrmStatus>() {
		@Override public final CrmStatus createFromParcel(Parcel source) {
			return new CrmStatus(source);
		}

		@Override public final CrmStatus[] newArray(int size) {
			return new CrmStatus[size];
		}
	};

	protected CrmStatus(Parcel in) {
		this.id = in.readInt();
		this.label = in.readString();
		this.colour = in.readInt();
	}
}
