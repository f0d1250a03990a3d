/*
 * Records a showcase session: picked content expanded into ShowcaseItems, start and end times,
 * text and settings, and the contacts it is sent to. addItem turns each picked item into one entry
 * per page, each with only that page's annotation, or into one whole-asset entry with page -1. It
 * stamps startTime when the first entry arrives. finishShowcase stamps endTime and appends
 * recipients, and both methods synchronize on the instance. The object travels by Parcel, and
 * equals compares every field except _id.
 */
package com.evleno.share.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evleno.content.asset.annotations.AssetAnnotations;
import com.evleno.content.asset.model.AssetPage;
import com.evleno.content.picker.model.ContentPickerItem;
import com.evleno.share.contacts.ShareContact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.ui.AssetAnnotationsJson;
import app.ui.TextHelper;

public class Showcase implements Parcelable, Serializable {

    /**
     * Set to -1 by the no-arg constructor but not written to the Parcel, so a rebuilt copy holds
     * 0; equals ignores it.
     */
    private long _id;

    /**
     * addItem requires this to be non-null; both constructors assign it, and the Parcel
     * constructor replaces it with the list it reads.
     */
    private List<ShowcaseItem> items;

    private long startTime;
    private long endTime;

    private boolean sendToMyself;

    private String title;
    private String body;
    private String themeId;
    private String language;
    private String collectionEvlenoId;

    /**
     * The inline empty list is replaced by the Parcel constructor with the contacts read from the
     * Parcel.
     */
    private List<ShareContact> shareContacts = new ArrayList<>();

    /**
     * An item with pages 3 and 5 adds two entries with page numbers 3 and 5. An item without pages
     * adds one entry with page -1 and all of its annotations.
     */
    public synchronized void addItem(ContentPickerItem item){
        // Captured before adding, so startTime is set only when the list goes from no entries to
        // some; later calls keep the first start time.
        boolean empty = items.isEmpty();

        if(item.hasPages()){
            for(AssetPage page : item.getPages()){

                // A fresh set for each page keeps one page's annotation out of the next page's
                // data; a page with no annotation gets an empty set.
                AssetAnnotations annotations = new AssetAnnotations();

                int pageNumber = page.pageNumber;
                if(item.getAnnotations().hasAnnotations() && item.getAnnotations().getAssetAnnotation(pageNumber) != null)
                    annotations.add(item.getAnnotations().getAssetAnnotation(pageNumber));

                byte[] data = AssetAnnotationsJson.getAnnotationData(annotations, pageNumber);

                items.add(new ShowcaseItem(item.getAsset(), pageNumber, data));
            }
        } else {
            byte[] data = AssetAnnotationsJson.getAnnotationData(item.getAnnotations(), -1);
            items.add(new ShowcaseItem(item.getAsset(), -1, data));
        }

        // The non-empty check keeps startTime unset if this call added no entries.
        if(empty && !items.isEmpty())
            startTime = System.currentTimeMillis();
    }

    /**
     * Every call overwrites endTime and appends the contacts, so recipients build up across
     * repeated calls.
     */
    public synchronized void finishShowcase(List<ShareContact> contacts){
        endTime = System.currentTimeMillis();

        shareContacts.addAll(contacts);
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSendToMyself(boolean sendToMyself) {
        this.sendToMyself = sendToMyself;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCollectionEvlenoId(String collectionEvlenoId) {
        this.collectionEvlenoId = collectionEvlenoId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public boolean isSendToMyself() {
        return sendToMyself;
    }

    public String getThemeId() {
        return themeId;
    }

    public String getLanguage() {
        return language;
    }

    public String getCollectionEvlenoId() {
        return collectionEvlenoId;
    }

    /**
     * Returns the live list, so changes made by the caller change this showcase and its equality.
     */
    public List<ShowcaseItem> getItems() {
        return items;
    }

    public List<ShareContact> getShareContacts() {
        return shareContacts;
    }


    /**
     * _id is not read, so it keeps the default 0.
     */
    protected Showcase(Parcel in) {
        startTime = in.readLong();
        endTime = in.readLong();
        title = in.readString();
        body = in.readString();
        // The boolean travels as a byte: 1 for true, and any non-zero value reads back as true.
        sendToMyself = in.readByte() != 0;
        themeId = in.readString();
        language = in.readString();
        collectionEvlenoId = in.readString();

        items = in.createTypedArrayList(ShowcaseItem.CREATOR);
        shareContacts = in.createTypedArrayList(ShareContact.CREATOR);
    }

    /**
     * _id stays -1 until set_id assigns another value.
     */
    public Showcase(){
        _id = -1;
        items = new ArrayList<>();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeByte((byte) (sendToMyself ? 1 : 0));
        dest.writeString(themeId);
        dest.writeString(language);
        dest.writeString(collectionEvlenoId);

        dest.writeTypedList(items);
        dest.writeTypedList(shareContacts);
    }

    public static final Creator<Showcase> CREATOR = new Creator<Showcase>() {
        @Override
        public Showcase createFromParcel(Parcel in) {
            return new Showcase(in);
        }

        @Override
        public Showcase[] newArray(int size) {
            return new Showcase[size];
        }
    };

    /**
     * Counts entries, not picked items: one item with 4 pages counts 4.
     */
    public int getCount(){
        return items.size();
    }

    @Override
    public boolean equals(Object o) {

        if(o instanceof  Showcase){
            Showcase other = (Showcase) o;

            return startTime == other.getStartTime()
                    && endTime == other.getEndTime()
                    && TextHelper.contentEquals(title,other.getTitle())
                    && TextHelper.contentEquals(body,other.getBody())
                    && (sendToMyself == other.isSendToMyself())
                    && TextHelper.contentEquals(themeId,other.getThemeId())
                    && TextHelper.contentEquals(language,other.getLanguage())
                    && TextHelper.contentEquals(collectionEvlenoId,other.getCollectionEvlenoId())
                    && items.equals(other.getItems())
                    && shareContacts.equals(other.getShareContacts());
        }

        // A null argument or one of another type reaches here, because instanceof is false for
        // both.
        return false;


    }
}
