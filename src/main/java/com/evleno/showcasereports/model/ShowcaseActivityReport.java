/*
 * Holds a time-bounded activity report: three long timestamps and a list of
 * ShowcaseActivityReportEntry items, flattened into an Android Parcel and rebuilt from one.
 * writeToParcel writes the three longs and then the entries list, and the Parcel constructor
 * behind CREATOR reads them back in that same order, so the two must change together.
 */
package com.evleno.showcasereports.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 
 * Top level container for Showcase Report data
 * 
 */
public class ShowcaseActivityReport implements Parcelable {
	public ArrayList<ShowcaseActivityReportEntry> entries = new ArrayList<ShowcaseActivityReportEntry>();
	private long fromTime = -1;
	public long toTime = -1;
	public long generatedAt = -1;
	
	public ShowcaseActivityReport() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(fromTime);
		dest.writeLong(toTime);
		dest.writeLong(generatedAt);

		dest.writeTypedList(entries);
	}

	public static final Parcelable.Creator<ShowcaseActivityReport> CREATOR = new Parcelable.Creator<ShowcaseActivityReport>() {
		@Override
		public ShowcaseActivityReport createFromParcel(Parcel in) {
			return new ShowcaseActivityReport(in);
		}

		@Override
		public ShowcaseActivityReport[] newArray(int size) {
			return new ShowcaseActivityReport[size];
		}
	};

	protected ShowcaseActivityReport(Parcel in) {
		this.fromTime = in.readLong();
		this.toTime = in.readLong();
		this.generatedAt = in.readLong();
		
		// The entry CREATOR builds a new list here, so each entry's own write and read order in
		// ShowcaseActivityReportEntry must also stay matched.
		entries = in.createTypedArrayList(ShowcaseActivityReportEntry.CREATOR);
	}
}
