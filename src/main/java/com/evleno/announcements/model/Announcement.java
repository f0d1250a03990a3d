/*
 * Plain announcement model that Android can pass between components as a Parcel. writeToParcel
 * writes the fields in a fixed order, the Parcel constructor reads them back in that same order,
 * and CREATOR gives the framework access to that constructor.
 */
package com.evleno.announcements.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Announcement implements Parcelable {
    public String channelName;
    public int type;
    public long sentAt;
    public long readAt;
    public String channelId;
    public String sendBy;
    public String evlenoId;

    private String commentMessage;

    public boolean shouldUpdateContent;

    public String subject;
    public String content;

    public Announcement() {
        shouldUpdateContent = false;
        sentAt = 0;
        createdAt = 0;
        readAt = 0;
    }

    public long createdAt;
    public long updatedAt;
    /**
     * Stays -1 unless the Parcel constructor reads a value; it is private and nothing here exposes
     * it.
     */
    private long announcementId = -1;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly, because Parcel values carry no
        // names; a new field has to be added at the same position in both methods.
        dest.writeLong(this.announcementId);
        dest.writeString(this.evlenoId);
        dest.writeInt(this.type);
        dest.writeLong(this.sentAt);
        dest.writeLong(this.readAt);
        dest.writeLong(this.createdAt);
        dest.writeString(this.channelId);
        dest.writeString(this.channelName);
        dest.writeString(this.sendBy);
        dest.writeString(this.commentMessage);
        // The boolean is stored as a byte, 1 for true and 0 for false; reading treats any non-zero
        // byte as true.
        dest.writeByte(this.shouldUpdateContent ? (byte) 1 : (byte) 0);
        dest.writeString(this.subject);
        dest.writeString(this.content);
        dest.writeLong(this.updatedAt);
    }

    protected Announcement(Parcel in) {
        this.announcementId = in.readLong();
        this.evlenoId = in.readString();
        this.type = in.readInt();
        this.sentAt = in.readLong();
        this.readAt = in.readLong();
        this.createdAt = in.readLong();
        this.channelId = in.readString();
        this.channelName = in.readString();
        this.sendBy = in.readString();
        this.commentMessage = in.readString();
        this.shouldUpdateContent = in.readByte() != 0;
        this.subject = in.readString();
        this.content = in.readString();
        this.updatedAt = in.readLong();
    }

    public static final Parcelable.Creator<Announcement> CREATOR = new Parcelable.Creator<Announcement>() {
        public Announcement createFromParcel(Parcel source) {
            return new Announcement(source);
        }

        public Announcement[] newArray(int size) {
            return new Announcement[size];
        }
    };
}
