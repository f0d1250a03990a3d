/*
 * One activity event carries start and end times, an event type, duration, size and eight
 * descriptive strings, copied field by field to and from a Parcel. writeToParcel and the protected
 * Parcel constructor, reached through CREATOR, mirror each other's order. ShowcaseActivityReport
 * nests these entries through writeTypedList and createTypedArrayList.
 */
package com.evleno.showcasereports.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShowcaseActivityReportEntry implements Parcelable {
	/**
	 * With the no-argument constructor, startTime and endTime start at -1 and eventType at 0,
	 * while duration and size take Java's default of 0.
	 */
	public long startTime = -1;
	public long endTime = -1;
	
	public String action;
	public int eventType = 0;
	public long duration;
	public long size;
	
	public String userName;
	public String userEmail;
	public String ipAddress;
	public String userAgent;
	public String location;
	public String device;
	public String note;
	
	public ShowcaseActivityReportEntry() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is the two times, eventType, duration, size, then the eight strings from
		// action to note. The Parcel constructor must read the same types in the same order, or
		// every later field is misread.
		dest.writeLong(startTime);
		dest.writeLong(endTime);
		// eventType is the only int in the sequence; writing or reading it as a long would
		// misalign every later field.
		dest.writeInt(eventType);
		
		dest.writeLong(duration);
		dest.writeLong(size);
		
		dest.writeString(action);
		dest.writeString(userName);
		dest.writeString(userEmail);
		
		dest.writeString(ipAddress);
		dest.writeString(userAgent);
		dest.writeString(location);
		dest.writeString(device);
		dest.writeString(note);
	}

	public static final Parcelable.Creator<ShowcaseActivityReportEntry> CREATOR = new Parcelable.Creator<ShowcaseActivityReportEntry>() {
		@Override
		public ShowcaseActivityReportEntry createFromParcel(Parcel in) {
			return new ShowcaseActivityReportEntry(in);
		}

		@Override
		public ShowcaseActivityReportEntry[] newArray(int size) {
			return new ShowcaseActivityReportEntry[size];
		}
	};

	protected ShowcaseActivityReportEntry(Parcel in) {
		this.startTime = in.readLong();
		this.endTime = in.readLong();
		this.eventType = in.readInt();
		
		this.duration = in.readLong();
		this.size = in.readLong();
		
		// Any of these strings may be null; writeString and readString carry null through, so a
		// field left unset stays null after the round trip.
		this.action = in.readString();
		this.userName = in.readString();
		this.userEmail = in.readString();

		this.ipAddress = in.readString();
		this.userAgent = in.readString();
		this.location = in.readString();
		this.device = in.readString();
		this.note = in.readString();
	}
}
