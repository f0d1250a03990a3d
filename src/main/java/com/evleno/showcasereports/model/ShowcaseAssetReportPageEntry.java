/*
 * One per-page row of an asset report holds start and end time, page number, view count and
 * duration. It is written to a Parcel as long, long, int, int, long and read back in the same
 * order by the protected constructor.
 */
package com.evleno.showcasereports.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShowcaseAssetReportPageEntry implements Parcelable {
	public long startTime = -1;
	public long endTime = -1;
	/**
	 * pageNumber starts at -1 as unset, while viewCount and duration start at 0, so a fresh row
	 * counts nothing.
	 */
	public int pageNumber = -1;
	public int viewCount = 0;
	public long duration = 0;
	
	public ShowcaseAssetReportPageEntry() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(startTime);
		dest.writeLong(endTime);
		dest.writeInt(pageNumber);
		dest.writeInt(viewCount);
		dest.writeLong(duration);
	}

	public static final Parcelable.Creator<ShowcaseAssetReportPageEntry> CREATOR = new Parcelable.Creator<ShowcaseAssetReportPageEntry>() {
		@Override
		public ShowcaseAssetReportPageEntry createFromParcel(Parcel in) {
			return new ShowcaseAssetReportPageEntry(in);
		}

		@Override
		public ShowcaseAssetReportPageEntry[] newArray(int size) {
			return new ShowcaseAssetReportPageEntry[size];
		}
	};

	protected ShowcaseAssetReportPageEntry(Parcel in) {
		this.startTime = in.readLong();
		this.endTime = in.readLong();
		this.pageNumber = in.readInt();
		this.viewCount = in.readInt();
		this.duration = in.readLong();
	}
}
