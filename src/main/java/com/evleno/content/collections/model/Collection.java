/*
 * Holds one collection's identifiers, names, counts, status strings and sharing flag, and carries
 * them across Android parcels. Equality and hashing use only the numeric identity and count
 * fields. The item list is created lazily on first access and is never written to a parcel, so an
 * unparceled copy starts with an empty list.
 */
package com.evleno.content.collections.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Collection implements Parcelable {

    /**
     * All three identifiers start at -1 until assigned.
     */
    public long id = -1;
    public long remoteId = -1;
    public long localId = -1;

    public String name;
    public String displayName;
    public int itemCount = 0;
    public int ownerType = 0;

    public String status = "unchanged";
    public int version = 0;
    public String syncStatus = "unchanged";

    public long createdAt = 0L;
    public String externalId = null;
    public int sharedFlag = 0;

    private ArrayList<CollectionItem> items;

    /**
     * Names, status strings, remoteId and externalId are left out, so two objects differing only
     * in those compare equal.
     */
    @Override
    public boolean equals(Object item) {
        if (item instanceof Collection) {
            Collection itemCollection = (Collection) item;
            return itemCollection.id == id &&
                    itemCollection.itemCount == itemCount &&
                    itemCollection.ownerType == ownerType &&
                    itemCollection.version == version &&
                    itemCollection.localId == localId &&
                    itemCollection.createdAt == createdAt &&
                    itemCollection.sharedFlag == sharedFlag;
        }
        return false;
    }

    /**
     * Mixes the same seven fields equals compares, folding each long's high and low halves
     * together so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + itemCount;
        result = 31 * result + ownerType;
        result = 31 * result + version;
        result = 31 * result + (int) (localId ^ (localId >>> 32));
        result = 31 * result + (int) (createdAt ^ (createdAt >>> 32));
        result = 31 * result + sharedFlag;
        return result;
    }

    /**
     * Synchronized so two threads cannot each create a separate list; callers get the live list,
     * not a copy.
     */
    public final synchronized ArrayList<CollectionItem> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly; items is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.displayName);
        dest.writeInt(this.itemCount);
        dest.writeInt(this.ownerType);
        dest.writeString(this.status);
        dest.writeInt(this.version);
        dest.writeString(this.syncStatus);
        dest.writeLong(this.createdAt);
        dest.writeLong(this.remoteId);
        dest.writeLong(this.localId);
        dest.writeString(this.externalId);
        dest.writeInt(this.sharedFlag);
    }

    public Collection() {
    }

    /**
     * Reads in the order writeToParcel wrote, so adding a field means changing both methods
     * together.
     */
    protected Collection(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.displayName = in.readString();
        this.itemCount = in.readInt();
        this.ownerType = in.readInt();
        this.status = in.readString();
        this.version = in.readInt();
        this.syncStatus = in.readString();
        this.createdAt = in.readLong();
        this.remoteId = in.readLong();
        this.localId = in.readLong();
        this.externalId = in.readString();
        this.sharedFlag = in.readInt();
    }

    public static final Parcelable.Creator<Collection> CREATOR = new Parcelable.Creator<Collection>() {
        @Override
        public Collection createFromParcel(Parcel source) {
            return new Collection(source);
        }

        @Override
        public Collection[] newArray(int size) {
            return new Collection[size];
        }
    };
}
