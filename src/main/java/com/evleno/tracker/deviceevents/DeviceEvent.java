/*
 * Models one usage-tracking event and moves it between three forms: usage_tracking rows read
 * through a Cursor, ContentValues for writing a row, and a Parcel. The two-argument constructor
 * starts a live event stamped with the app start time and the current time. Setters fill in the
 * optional details, and getContentValues turns the event into a row. writeToParcel and
 * readFromParcel handle the fields in one fixed order, and both must keep it.
 */
package com.evleno.tracker.deviceevents;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.text.TextUtils;

import com.evleno.utils.ITPParcelable;

import app.ui.AppState;
import app.ui.CursorUtils;
import app.ui.ParcelableCreator;

public class DeviceEvent implements ITPParcelable {

    public static final ParcelableCreator<DeviceEvent> CREATOR = new ParcelableCreator<DeviceEvent>(DeviceEvent.class);



    /**
     * Composes a unique string from the given params.
     */
    public static final String getUniqueString(String context, String id) {
        // Joins the two values with an underscore, so ("feed", "42") gives "feed_42". A null
        // context makes the StringBuilder constructor throw NullPointerException.
        return new StringBuilder(context).append("_").append(id).toString();
    }



    /**
     * Set only by the Cursor constructor; neither getContentValues nor the Parcel methods carry
     * it.
     */
    private String _id;

    private String context;
    private String action;
    private long appTimestamp;
    private String channelId;

    /**
     * in UTC
     */
    private long timestampStart;

    /**
     * Stays 0 unless setTimestampEnd or a Cursor row supplies a value.
     */
    private long timestampEnd;

    private String geoCoords;

    private String objectId;
    private String extra;

    /**
     * A value of -1 means no page, and getContentValues writes a null page column for any negative
     * value.
     */
    private int page;
    private String collectionId;
    private String collectionItemId;
    /**
     * Kept only in memory and in the Parcel; neither the Cursor constructor nor getContentValues
     * has a column for it.
     */
    private boolean isSingleEvent;



    public DeviceEvent() {
        // Defaults reach the two-argument constructor through this(). The Cursor constructor skips
        // them and takes page from the row.
        isSingleEvent = false;
        page = -1;
    }



    public DeviceEvent(String context, String action) {
        this();

        this.context = context;
        this.action = action;

        // appTimestamp ties the event to the current app run, while timestampStart is wall-clock
        // milliseconds since the epoch at creation.
        this.appTimestamp = AppState.getInstance().startTime;
        this.timestampStart = System.currentTimeMillis();
    }



    /**
     * Reads each field by column name from a usage_tracking row, where the profile_id and
     * timestamp_begin columns fill channelId and timestampStart.
     */
    public DeviceEvent(Cursor data) {

        this._id = CursorUtils.getString(data, "_id", "usage_tracking");
        this.context = CursorUtils.getString(data, "context", "usage_tracking");
        this.action = CursorUtils.getString(data, "action", "usage_tracking");
        this.appTimestamp = CursorUtils.getLong(data, "app_timestamp", "usage_tracking");
        this.channelId = CursorUtils.getString(data, "profile_id", "usage_tracking");
        this.timestampStart = CursorUtils.getLong(data, "timestamp_begin", "usage_tracking");
        this.timestampEnd = CursorUtils.getLong(data, "timestamp_end", "usage_tracking");
        this.geoCoords = CursorUtils.getString(data, "geo_coords", "usage_tracking");
        this.objectId = CursorUtils.getString(data, "object_id", "usage_tracking");
        this.extra = CursorUtils.getString(data, "extra", "usage_tracking");
        this.page = CursorUtils.getInt(data, "page", "usage_tracking");
        this.collectionId = CursorUtils.getString(data, "collection_id", "usage_tracking");
        this.collectionItemId = CursorUtils.getString(data, "collection_item_id", "usage_tracking");

    }



    public void setIsSingleEvent(boolean singleEvent) {
        isSingleEvent = singleEvent;
    }



    public ContentValues getContentValues() {
        ContentValues rv = new ContentValues();

        rv.put("context", context);
        rv.put("action", action);
        rv.put("app_timestamp", appTimestamp);
        // Empty optional strings are stored as null, so "" and null look the same in the table.
        rv.put("profile_id", TextUtils.isEmpty(channelId) ? null : channelId);
        rv.put("timestamp_begin", timestampStart);
        rv.put("timestamp_end", timestampEnd);
        rv.put("geo_coords", TextUtils.isEmpty(geoCoords) ? null : geoCoords);
        rv.put("object_id", TextUtils.isEmpty(objectId) ? null : objectId);
        rv.put("extra", TextUtils.isEmpty(extra) ? null : extra);
        // The default page of -1 becomes a null column, while a page of 0 or more is stored as it
        // is.
        rv.put("page", page < 0 ? null : page);
        rv.put("collection_id", TextUtils.isEmpty(collectionId) ? null : collectionId);
        rv.put("collection_item_id", TextUtils.isEmpty(collectionItemId) ? null : collectionItemId);

        return rv;
    }



    /**
     * The ID used internally in the local database
     */
    public String getInternalId() {
        return _id;
    }



    public String getContext() {
        return context;
    }



    public String getAction() {
        return action;
    }



    public long getAppTimestamp() {
        return appTimestamp;
    }



    public String getChannelId() {
        return channelId;
    }



    /**
     * getContentValues stores this value in the profile_id column.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }



    public long getTimestampStart() {
        return timestampStart;
    }



    public void setTimestampStart(long timestampStart) {
        this.timestampStart = timestampStart;
    }



    public long getTimestampEnd() {
        return timestampEnd;
    }



    public void setTimestampEnd(long timestampEnd) {
        this.timestampEnd = timestampEnd;
    }



    public String getGeoCoords() {
        return geoCoords;
    }



    public void setGeoCoords(String geoCoords) {
        this.geoCoords = geoCoords;
    }



    public String getObjectId() {
        return objectId;
    }



    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }



    public String getExtra() {
        return extra;
    }



    public void setExtra(String extra) {
        this.extra = extra;
    }



    public int getPage()
    {
        return page;
    }



    public void setPage(int page)
    {
        this.page = page;
    }



    public boolean isSingleEvent() {
        return isSingleEvent;
    }



    public String getCollectionId()
    {
        return collectionId;
    }



    public void setCollectionId(String collectionId)
    {
        this.collectionId = collectionId;
    }



    public String getCollectionItemId()
    {
        return collectionItemId;
    }



    public void setCollectionItemId(String collectionItemId)
    {
        this.collectionItemId = collectionItemId;
    }



    @Override
    public int describeContents() {
        return 0;
    }



    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // readFromParcel reads these same fields in this exact order. Adding or moving a field
        // here without the same change there shifts every later value.
        parcel.writeString(context);
        parcel.writeString(action);
        parcel.writeLong(appTimestamp);
        parcel.writeString(channelId);
        parcel.writeLong(timestampStart);
        parcel.writeLong(timestampEnd);
        parcel.writeString(geoCoords);
        parcel.writeString(objectId);
        parcel.writeString(extra);
        parcel.writeInt(page);
        // The boolean is sent as an int: 1 for true and 0 for false.
        parcel.writeInt(isSingleEvent ? 1 : 0);
        parcel.writeString(collectionId);
        parcel.writeString(collectionItemId);
    }



    @Override
    public void readFromParcel(Parcel source) {
        context = source.readString();
        action = source.readString();
        appTimestamp = source.readLong();
        channelId = source.readString();
        timestampStart = source.readLong();
        timestampEnd = source.readLong();
        geoCoords = source.readString();
        objectId = source.readString();
        extra = source.readString();
        page = source.readInt();
        // Only 1 reads back as true; any other int gives false.
        isSingleEvent = source.readInt() == 1 ? true : false;
        collectionId = source.readString();
        collectionItemId = source.readString();
    }
}
