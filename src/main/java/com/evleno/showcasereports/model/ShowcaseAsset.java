/*
 * Carries one asset's metadata across a Parcel: title, description, file name, MIME type, local
 * id, modified time and page count. writeToParcel writes the two longs, then the four strings,
 * then the int page count. The protected Parcel constructor behind CREATOR reads that same
 * sequence back.
 */
package com.evleno.showcasereports.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * This class represents the Showcase Asset meta data
 * 
 */
public class ShowcaseAsset implements Parcelable {
	public String title;
	public String description;
	public String fileName;
	public String mimeType;
	/**
	 * localId, modifiedTime and pageCount default to -1 to mark them unset.
	 */
	public long localId = -1;
	public long modifiedTime = -1;
	
	public int pageCount = -1;

	public ShowcaseAsset() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(localId);
		dest.writeLong(modifiedTime);
		dest.writeString(title);

		dest.writeString(description);
		dest.writeString(fileName);
		dest.writeString(mimeType);
		// pageCount is the last value and an int; reading it with readLong, or moving it ahead of
		// the strings, would misread it.
		dest.writeInt(pageCount);
	}

	public static final Parcelable.Creator<ShowcaseAsset> CREATOR = new Parcelable.Creator<ShowcaseAsset>() {
		@Override
		public ShowcaseAsset createFromParcel(Parcel in) {
			return new ShowcaseAsset(in);
		}

		@Override
		public ShowcaseAsset[] newArray(int size) {
			return new ShowcaseAsset[size];
		}
	};

	protected ShowcaseAsset(Parcel in) {
		this.localId = in.readLong();
		this.modifiedTime = in.readLong();
		this.title = in.readString();

		this.description = in.readString();
		this.fileName = in.readString();
		this.mimeType = in.readString();
		this.pageCount = in.readInt();
	}
}
