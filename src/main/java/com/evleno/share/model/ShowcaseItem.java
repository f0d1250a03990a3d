/*
 * One showcase entry: an asset, either one page or the whole asset, the time it was created, and
 * annotation bytes. It is built from an asset by Showcase.addItem, from a database row whose ci_
 * columns getContentValues writes back, or from a Parcel. equals compares the stored fields but
 * not the Asset object.
 */
package com.evleno.share.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import app.ui.AssetCursorBinder;

import com.evleno.content.asset.model.Asset;

import java.io.Serializable;
import java.util.Arrays;

import app.ui.CursorUtils;
import app.ui.TextHelper;

public class ShowcaseItem implements Parcelable, Serializable {

    private String assetId;
    private int type;
    private int page;
    private long timestamp;
    private byte[] jsonData;

    /**
     * Not written by getContentValues and not compared by equals; the Cursor constructor rebuilds
     * it from the same row.
     */
    private Asset asset;


    public ShowcaseItem(Asset asset, int page, byte[] jsonData){
        this.timestamp =  System.currentTimeMillis();
        this.assetId = asset.getId();
        this.asset = asset;
        // Clamps the page so any negative value becomes -1: -5 is stored as -1.
        this.page = Math.max(-1,page);
        // a negative page means the whole asset
        this.type = 2;
        // Page 3 gives type 2 and page -1 gives type 1; the unclamped argument gives the same
        // result because clamping keeps negatives negative.
        if(page < 0) this.type = 1;
        this.jsonData = jsonData;
    }

    /**
     * The type is read as stored rather than recomputed from the page, and the page is clamped
     * after reading.
     */
    public ShowcaseItem(Cursor c){
        assetId = CursorUtils.getString(c, "ci_asset_id");
        this.type = CursorUtils.getInt(c, "ci_type");
        this.page = CursorUtils.getInt(c, "ci_page");
        this.timestamp = CursorUtils.getLong(c, "ci_timestamp");
        this.jsonData = CursorUtils.getBlob(c, "ci_json");
        page = Math.max(-1,page);
        asset = new Asset();

        // The asset fields come from the same cursor row as the ci_ columns.
        AssetCursorBinder.bind(asset, c, null);

    }


    /**
     * catalogId goes into ci_catalog_id to tie the row to its owner; asset fields are not
     * included.
     */
    public ContentValues getContentValues(long catalogId)
    {
        ContentValues values = new ContentValues();
        values.put("ci_catalog_id", catalogId);
        values.put("ci_asset_id", assetId);
        values.put("ci_type", type);
        values.put("ci_timestamp", timestamp);
        values.put("ci_page", page);
        // A null payload is stored as an explicit SQL NULL.
        if ( this.jsonData == null )
            values.putNull("ci_json");
        else
            values.put("ci_json", jsonData);
        return values;
    }


    public void setAsset(Asset asset){
        this.asset = asset;
    }
    public long getTimestamp() {
        return timestamp;
    }

    public String getAssetId() {
        return assetId;
    }

    /**
     * Needs a non-null asset, as do getAssetType and getAsset callers.
     */
    public String getAssetName(){
        return asset.getDisplayName();
    }
    public int getAssetType(){
        return asset.getType();
    }

    public Asset getAsset(){
        return asset;
    }
    public int getPage() {
        return page;
    }

    public int getType() {
        return type;
    }

    public byte[] getJsonData() {
        return jsonData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor, with the asset written last as a nested
     * Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(assetId);
        dest.writeInt(type);
        dest.writeInt(page);
        dest.writeLong(timestamp);
        dest.writeByteArray(jsonData);
        dest.writeParcelable(asset, flags);
    }

    public static final Creator<ShowcaseItem> CREATOR = new Creator<ShowcaseItem>() {
        @Override
        public ShowcaseItem createFromParcel(Parcel in) {
            return new ShowcaseItem(in);
        }

        @Override
        public ShowcaseItem[] newArray(int size) {
            return new ShowcaseItem[size];
        }
    };

    protected ShowcaseItem(Parcel in) {
        assetId = in.readString();
        type = in.readInt();
        page = in.readInt();
        timestamp = in.readLong();
        jsonData = in.createByteArray();
        asset = in.readParcelable(Asset.class.getClassLoader());
    }

    /**
     * jsonData is compared by content with Arrays.equals, where two nulls are equal, and the asset
     * is left out.
     */
    @Override
    public boolean equals(Object o) {

        if(o instanceof  ShowcaseItem){
            ShowcaseItem other = (ShowcaseItem) o;

            return TextHelper.contentEquals(assetId,other.getAssetId())
                    && type == other.getType()
                    && page == other.getPage()
                    && timestamp == other.getTimestamp()
                    && Arrays.equals(jsonData, other.getJsonData());
        }

        return false;


    }
}
