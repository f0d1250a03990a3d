/*
 * Describes one choice of a select field: its position in the field's option list, the stored
 * value and the shown label. EMPTY is a single shared placeholder with empty value and label and
 * index 0. Single selects put it first, and CrmContactEdit recognises it by identity to clear a
 * selection.
 */
package com.evleno.crm.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import app.ui.JsonFields;

/**
 * Describes a select option of a CrmField definition.
 */
public class CrmSelectOption implements Parcelable {
	/**
	 * Defaults to 0, which EMPTY keeps.
	 */
	public int index = 0;
	public String value;
	public String label;

	public static final EmptyOption EMPTY = new EmptyOption();

	private CrmSelectOption(final String value, final String label) {
		this.value = value;
		this.label = label;
	}

	public CrmSelectOption(final int index,final JsonObject option) {
		this.index = index;
		this.value = JsonFields.getString(option, "value");
		this.label = JsonFields.getString(option, "label");
	}

	@Override
	public String toString() {
		// Returns the value, not the label.
		return this.value;
	}

	// Parcelable
	public static final Parcelable.Creator<CrmSelectOption> CREATOR = new Parcelable.Creator<CrmSelectOption>() {
		@Override
		public CrmSelectOption createFromParcel(Parcel in) {
			return new CrmSelectOption(in);
		}

		@Override
		public CrmSelectOption[] newArray(int size) {
			return new CrmSelectOption[size];
		}
	};

	@Override
	public int describeContents() {return 0;}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// These are written in the same order the parcel constructor reads them.
		out.writeInt(index);
		out.writeString(value);
		out.writeString(label);
	}

	protected CrmSelectOption(Parcel in) {
		index = in.readInt();
		value = in.readString();
		label = in.readString();
	}

	/**
	 * Virtual option displaying an empty option.
	 */
	@SuppressLint("ParcelCreator")
	public static class EmptyOption extends CrmSelectOption {
		public EmptyOption() {
			super("","");
		}
	}
}
