/*
 * Describes one share of an asset: ids, sender and recipient details, location and client strings,
 * three timestamps, eight counters, and opened, locked and deleted flags. isActive derives a
 * status from expiryTime and accessTime only. writeToParcel and the protected Parcel constructor
 * behind CREATOR move these fields in one fixed order, with the booleans carried as single bytes.
 */
package com.evleno.showcasereports.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * This class represents the showcase share report model object. To be parcelable
 *
 */
public class ShowcaseShareReport implements Parcelable {
	/**
	 * shareId and assetId start at -1 until set, while the times and counters start at 0 and the
	 * flags at false.
	 */
	public long shareId = -1;
	public long assetId = -1;
	
	public String recipientName;
	public String recipientEmail;
	public String senderName;
	public String senderEmail;
	public String title;
	public String subject;
	public String message;
	
	public String company;
	public String country;
	public String city;
	
	public String ipAddress;
	public String userAgent;
	public String referrer;
	public String body;
	public String resharedFromEvlenoId;
	
	public long createdTime = 0;
	public long expiryTime = 0;
	public long accessTime = 0;
	
	public boolean isOpened = false;
	
	public int viewCount = 0;
	public int downloadCount = 0;	
	
	public int pageCount = 0;
	public int durationSeconds = 0;
	public int openCount = 0;
	public int printCount = 0;
	public int saveCount = 0;
	public int forwardCount = 0;
	
	public boolean isLocked = false;
	public boolean isDeleted = false;
	
	public ShowcaseShareReport() {
	}
	
	/**
	 * Follows the same rule as ShowcaseReport.isActive, but against accessTime. An expiryTime that
	 * is not positive gives false, and a positive expiry with no positive accessTime gives true.
	 * Otherwise the result is true only when the expiry is later, so expiry 2000 with access 1999
	 * is true and with access 2000 is false. Only the stored fields are compared; the clock is not
	 * read.
	 */
	public final boolean isActive () {
		if (expiryTime > 0) {
			if (accessTime > 0) {
				return (expiryTime > accessTime);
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
		// Write order is the two ids, the fifteen strings, the three times, the isOpened byte,
		// then the eight int counters, then the isLocked and isDeleted bytes. The Parcel
		// constructor reads the identical sequence, and any mismatch misreads every field after it.
		dest.writeLong(shareId);
		dest.writeLong(assetId);
		
		dest.writeString(recipientName);
		dest.writeString(recipientEmail);
		dest.writeString(senderName);
		
		dest.writeString(senderEmail);
		dest.writeString(title);
		dest.writeString(subject);
		dest.writeString(message);
		
		dest.writeString(company);
		dest.writeString(country);
		dest.writeString(city);
		
		dest.writeString(ipAddress);
		dest.writeString(userAgent);
		dest.writeString(referrer);
		dest.writeString(body);
		dest.writeString(resharedFromEvlenoId);

		
		// The three timestamps follow the strings as longs; since all three share a type, swapping
		// their order here but not in the reader would silently exchange their values instead of
		// failing.
		dest.writeLong(createdTime);
		dest.writeLong(expiryTime);
		dest.writeLong(accessTime);		
		
		// isOpened sits between the timestamps and the counters, so the reader must take it as a
		// byte at exactly this point, or every counter after it shifts.
		dest.writeByte((byte) (isOpened ? 1 : 0));
		
		dest.writeInt(viewCount);
		dest.writeInt(downloadCount);
		dest.writeInt(pageCount);
		dest.writeInt(durationSeconds);
		dest.writeInt(openCount);
		dest.writeInt(printCount);
		dest.writeInt(saveCount);
		dest.writeInt(forwardCount);
		
		// isLocked and then isDeleted close the sequence as bytes 1 or 0; the reader treats any
		// nonzero byte as true.
		dest.writeByte((byte) (isLocked ? 1 : 0));
		dest.writeByte((byte) (isDeleted ? 1 : 0));
	}

	public static final Parcelable.Creator<ShowcaseShareReport> CREATOR = new Parcelable.Creator<ShowcaseShareReport>() {
		@Override
		public ShowcaseShareReport createFromParcel(Parcel in) {
			return new ShowcaseShareReport(in);
		}

		@Override
		public ShowcaseShareReport[] newArray(int size) {
			return new ShowcaseShareReport[size];
		}
	};

	protected ShowcaseShareReport(Parcel in) {
		this.shareId = in.readLong();
		this.assetId = in.readLong();
		
		// These strings may be null; writeString and readString carry null through, so unset
		// fields stay null after the round trip.
		this.recipientName = in.readString();
		this.recipientEmail = in.readString();
		this.senderName = in.readString();
		
		this.senderEmail = in.readString();
		this.title = in.readString();
		this.subject = in.readString();
		this.message = in.readString();
		
		this.company = in.readString();
		this.country = in.readString();
		this.city = in.readString();
		
		this.ipAddress = in.readString();
		this.userAgent = in.readString();
		this.referrer = in.readString();
		this.body = in.readString();
		this.resharedFromEvlenoId = in.readString();

		
		this.createdTime = in.readLong();
		this.expiryTime = in.readLong();
		this.accessTime = in.readLong();		
		
		this.isOpened = (in.readByte() != 0);
		
		this.viewCount = in.readInt();
		this.downloadCount = in.readInt();
		this.pageCount = in.readInt();
		this.durationSeconds = in.readInt();
		this.openCount = in.readInt();
		this.printCount = in.readInt();
		this.saveCount = in.readInt();
		this.forwardCount = in.readInt();
		
		this.isLocked = (in.readByte() != 0);
		this.isDeleted = (in.readByte() != 0);	}
}
