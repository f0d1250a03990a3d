/*
 * Summarises activity on one asset over a time window: timestamps, view, download, share and print
 * totals, total duration, ids, a unique view count and per-page ShowcaseAssetReportPageEntry rows.
 * It crosses a Parcel as three longs, four ints, four longs and one int, followed by the page
 * list. The protected Parcel constructor reads them in the identical order.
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
public class ShowcaseAssetReport implements Parcelable {
	public long fromTime = -1;
	public long toTime = -1;
	public long generatedAt = -1;
	/**
	 * The counters and totalDuration start at Java's default of 0, while the timestamps and ids
	 * start at -1.
	 */
	public int viewCount;
	public int downloadCount;
	public int shareCount;
	public int printCount;
	public long totalDuration;
	/** Local row id, and the showcase asset and share it reports on (share -1: the whole showcase). */
	public long recordId = -1;
	public long showcaseAssetId = -1;
	public long showcaseShareId = -1;
	public int uniqueViewCount;
	
	public ArrayList<ShowcaseAssetReportPageEntry> pageEntries = new ArrayList<ShowcaseAssetReportPageEntry>();
	
	public ShowcaseAssetReport() {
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

		dest.writeInt(viewCount);
		dest.writeInt(downloadCount);
		dest.writeInt(shareCount);
		dest.writeInt(printCount);
		dest.writeLong(totalDuration);
		dest.writeLong(recordId);
		dest.writeLong(showcaseAssetId);
		dest.writeLong(showcaseShareId);
		// uniqueViewCount is written after the three ids, apart from the other counters, and the
		// constructor reads it from that same slot.
		dest.writeInt(uniqueViewCount);
		
		dest.writeTypedList(pageEntries);
	}

	public static final Parcelable.Creator<ShowcaseAssetReport> CREATOR = new Parcelable.Creator<ShowcaseAssetReport>() {
		@Override
		public ShowcaseAssetReport createFromParcel(Parcel in) {
			return new ShowcaseAssetReport(in);
		}

		@Override
		public ShowcaseAssetReport[] newArray(int size) {
			return new ShowcaseAssetReport[size];
		}
	};

	protected ShowcaseAssetReport(Parcel in) {
		this.fromTime = in.readLong();
		this.toTime = in.readLong();
		this.generatedAt = in.readLong();
		
		this.viewCount = in.readInt();
		this.downloadCount = in.readInt();
		this.shareCount = in.readInt();
		this.printCount = in.readInt();
		this.totalDuration = in.readLong();
		this.recordId = in.readLong();
		this.showcaseAssetId = in.readLong();
		this.showcaseShareId = in.readLong();
		this.uniqueViewCount = in.readInt();
		
		// The page list is rebuilt with the page entry CREATOR, so ShowcaseAssetReportPageEntry
		// must keep its own write and read order matched.
		pageEntries = in.createTypedArrayList(ShowcaseAssetReportPageEntry.CREATOR);
	}
}
