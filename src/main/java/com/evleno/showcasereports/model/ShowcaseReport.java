/*
 * Describes one showcase: ids, text fields, timing, counters, an enabled flag and its recipient
 * list. isActive derives a status from expiryTime and lastAccessTime alone. writeToParcel and the
 * protected Parcel constructor exchange a long, six strings, four longs, two ints, one byte for
 * isEnabled and then the recipient list, all in the same order.
 */
package com.evleno.showcasereports.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 
 * This class represents the showcase report model object. To be parcelable
 *
 */
public class ShowcaseReport implements Parcelable {
	public long reportId = -1;
	public String evlenoId;
	public String title;
	public String message;
	public String link;
	public String previewAssetIds;
	public String subject;
	public long startTime = 0;
	public long endTime = 0;
	public long expiryTime = 0;
	public long lastAccessTime = 0;
	public int viewCount = 0;
	public int downloadCount = 0;
	public boolean isEnabled = true;

	public ArrayList<ShowcaseRecipient> recipients = new ArrayList<ShowcaseRecipient>();
	
	public ShowcaseReport() {
	}

	/**
	 * Returns false whenever expiryTime is 0 or negative. With a positive expiry it returns true
	 * if lastAccessTime is not positive, and otherwise only if the expiry is later than the last
	 * access. For example, expiry 1000 gives true with access 0 or 900 and false with access 1000
	 * or 1500. The current clock is never consulted.
	 */
	public final boolean isActive () {
		if (expiryTime > 0) {
			if (lastAccessTime > 0) {
				return (expiryTime > lastAccessTime);
			}
			else return true;
		}
		else return false;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(reportId);
		dest.writeString(evlenoId);
		dest.writeString(title);
		dest.writeString(message);
		dest.writeString(link);

		dest.writeString(previewAssetIds);
		dest.writeString(subject);
		dest.writeLong(startTime);
		dest.writeLong(endTime);
		dest.writeLong(expiryTime);
		dest.writeLong(lastAccessTime);
		dest.writeInt(viewCount);
		dest.writeInt(downloadCount);
		// isEnabled travels as one byte, 1 or 0, and the constructor treats any nonzero byte as
		// true.
		dest.writeByte((byte) (isEnabled ? 1 : 0));
		
		dest.writeTypedList(recipients);
	}

	public static final Parcelable.Creator<ShowcaseReport> CREATOR = new Parcelable.Creator<ShowcaseReport>() {
		@Override
		public ShowcaseReport createFromParcel(Parcel in) {
			return new ShowcaseReport(in);
		}

		@Override
		public ShowcaseReport[] newArray(int size) {
			return new ShowcaseReport[size];
		}
	};

	protected ShowcaseReport(Parcel in) {
		this.reportId = in.readLong();
		this.evlenoId = in.readString();
		this.title = in.readString();
		this.message = in.readString();
		this.link = in.readString();

		this.previewAssetIds = in.readString();
		this.subject = in.readString();
		this.startTime = in.readLong();
		this.endTime = in.readLong();
		this.expiryTime = in.readLong();
		this.lastAccessTime = in.readLong();
		this.viewCount = in.readInt();
		this.downloadCount = in.readInt();
		this.isEnabled = in.readByte() != 0;
		
		// Recipients are rebuilt with ShowcaseRecipient.CREATOR, so that class's readFromParcel
		// order must match its writeToParcel.
		this.recipients = in.createTypedArrayList(ShowcaseRecipient.CREATOR);
	}
}
