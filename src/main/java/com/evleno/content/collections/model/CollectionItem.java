/*
 * Models one entry of a collection: a whole document or a single page of an asset, or a named
 * link, together with its identifiers, ordering position, sync status and annotations. It builds
 * display names and content picker items from the asset, orders entries by asset name and page,
 * and moves itself through Android parcels. Annotations travel separately through intents and
 * bundles, either as a temporary file path or as raw JSON, and readFromBundle restores them from
 * whichever key writeToIntent or writeToBundle stored.
 */
package com.evleno.content.collections.model;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.evleno.content.asset.annotations.AssetAnnotations;
import com.evleno.content.asset.model.Asset;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.asset.model.AssetPage;
import com.evleno.content.picker.model.ContentPickerItem;
import com.evleno.storage.PathManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.ui.AnnotatableContainer;
import app.ui.AssetAnnotationsJson;
import app.ui.CollectionItemComparator;
import app.ui.FileUtils;
import app.ui.LockedPageRange;
import app.ui.SessionManager;
import app.ui.TextHelper;

public class CollectionItem
        implements Parcelable, AssetContainer, Serializable, AnnotatableContainer {

    public static final int NO_PAGE = -1;

    /**
     * Set only through setLink; when non-empty it replaces the asset-based display name, even
     * after setAsset clears isLink.
     */
    private String linkDisplayName;

    /**
     * -1 until an id is assigned; it forms both unique ids.
     */
    private long _id = -1;
    private long internalCollectionId = -1;
    private String evlenoId;
    private String collectionEvlenoId;
    private int version = 0;
    private int position = 0;
    /**
     * NO_PAGE, the default, marks a whole document; other values are page indexes shown as index +
     * 1.
     */
    private int page = NO_PAGE;
    /**
     * Kept to one of the four values setStatus accepts when set through it.
     */
    private String status = "unchanged";
    private long createdAt = 0L;
    private long updatedAt = 0L;
    private String externalId = null;

    private String latestAssetId;
    private Asset asset = new Asset();
    private String assetPreviewUrl;
    private AssetAnnotations assetAnnotations = new AssetAnnotations();

    private boolean isLink = false;

    /**
     * Page, creation time, evlenoId, link state and annotations play no part, so items differing
     * only there are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof CollectionItem)) {
            return false;
        } else {
            CollectionItem item = (CollectionItem) o;

            // Two items are equal if they have the same ID, version, position, update time,
            // status and latest asset ID, and an equivalent asset.
            return _id == item._id
                    && version == item.version
                    && position == item.position
                    && updatedAt == item.updatedAt
                    && TextHelper.contentEquals(status, item.status)
                    && TextHelper.contentEquals(latestAssetId, item.latestAssetId)
                    && (this.asset != null
                    ? this.asset.equals(item.asset)
                    : item.asset == null);
        }
    }

    /**
     * Uses a subset of the fields equals compares, leaving out updatedAt, so equal items share a
     * hash code.
     */
    @Override
    public int hashCode() {
        int result = (int) (_id ^ (_id >>> 32));
        result = 31 * result + getVersion();
        result = 31 * result + getPosition();
        result = 31 * result + getStatus().hashCode();
        result = 31 * result + (getLatestAssetId() != null ? getLatestAssetId().hashCode() : 0);
        result = 31 * result + (getAsset() != null ? getAsset().hashCode() : 0);
        return result;
    }

    @Override
    public String getAssetDisplayName() {
        return getAssetDisplayName(true);
    }

    /**
     * The asset-based form appends a one-based page and, when asked, the end of the locked range
     * starting there: page 4 whose locked range ends at 7 reads "Name (5 - 7)", while an end of -1
     * or 5 gives "Name (5)". Documents get the bare asset name.
     */
    public String getAssetDisplayName(boolean displayLockedPages) {
        if(!TextHelper.isEmpty(linkDisplayName)){
            return linkDisplayName;
        }

        StringBuilder builder = new StringBuilder(getAsset().getDisplayName());
        if(!isDocument()) {
            int location = getPage() + 1;
            // Stays -1 when locked pages are not displayed, which suppresses the range suffix.
            int nextLocation = -1;

            if(displayLockedPages) {
                nextLocation = getAsset().getLockedEndPageOfStartPage(location);
            }

            builder.append(" (").append(location);
            if(nextLocation != -1 && location != nextLocation) {
                builder.append(" - ").append(nextLocation);
            }
            builder.append(")");
        }
        return builder.toString();
    }

    /**
     * Page items get a one-element page list holding their stored page index; documents leave the
     * picker item's pages unset.
     */
    @Override
    public ContentPickerItem createContentPickerItem(){
        ContentPickerItem contentPickerItem = new ContentPickerItem(getUniqueContentPickerId());
        contentPickerItem.setAsset(asset);
        contentPickerItem.setAnnotations(getAnnotations());
        if(!isDocument()) {
            AssetPage assetPage = new AssetPage(page);
            ArrayList<AssetPage> pages = new ArrayList<>();
            pages.add(assetPage);
            contentPickerItem.setPages(pages);
        }
        contentPickerItem.setPreviewUrl(getAssetPreviewUrl());
        return contentPickerItem;
    }

    /**
     * Same string as getUniqueContentPickerId, derived only from _id: id 42 gives
     * "collection-item-42".
     */
    @Override
    public String getUniqueAssetId() {
        return "collection-item-" + _id;
    }

    @Override
    public String getUniqueContentPickerId() {
        return "collection-item-" + _id;
    }

    /**
     * Orders items by asset display name, then by locked page range, then by page.
     */
    public static int compareByAssetAndPage(CollectionItem itemLeft, CollectionItem itemRight) {

        // Names are ordered by String.compareTo, which is case-sensitive.
        if(!TextHelper.contentEquals(itemLeft.getAsset().getDisplayName(), itemRight.getAsset().getDisplayName())) {
            return itemLeft.getAsset().getDisplayName().compareTo(itemRight.getAsset().getDisplayName());
        }
        else {
            // Locked ranges are looked up with the one-based page, while the mixed cases below
            // compare a range's startPage directly with the other item's stored page. Equal
            // ranges, or none on both sides, fall back to comparing pages.
            LockedPageRange lockedRangeLeft = itemLeft.getAsset().getLockedPagesRange(itemLeft.getPage() + 1);
            LockedPageRange lockedRangeRight = itemRight.getAsset().getLockedPagesRange(itemRight.getPage() + 1);

            if(lockedRangeLeft != null && lockedRangeRight != null && !lockedRangeLeft.equals(lockedRangeRight)) {
                return lockedRangeLeft.compareRange(lockedRangeRight);
            }
            else if(lockedRangeLeft == null && lockedRangeRight != null) {
                return Integer.valueOf(itemLeft.getPage()).compareTo(lockedRangeRight.startPage);
            }
            else if(lockedRangeLeft != null && lockedRangeRight == null) {
                return Integer.valueOf(lockedRangeLeft.startPage).compareTo(itemRight.getPage());
            }
            else {
                return Integer.valueOf(itemLeft.getPage()).compareTo(itemRight.getPage());
            }
        }
    }

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        this._id = id;
    }

    public long getInternalCollectionId() {
        return internalCollectionId;
    }

    public void setInternalCollectionId(long internalCollectionId) {
        this.internalCollectionId = internalCollectionId;
    }

    public String getEvlenoId() {
        return evlenoId;
    }

    public void setEvlenoId(String evlenoId) {
        this.evlenoId = evlenoId;
    }

    public String getCollectionEvlenoId() {
        return collectionEvlenoId;
    }

    public void setCollectionEvlenoId(String collectionEvlenoId) {
        this.collectionEvlenoId = collectionEvlenoId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        // Any value outside the four known statuses is stored as "unchanged"; a null argument
        // throws NullPointerException from the string switch.
        switch(status) {
            case "unchanged":
            case "added":
            case "updated":
            case "removed":
                this.status = status;
                break;
            default:
                this.status = "unchanged";
                break;
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        // Clamps anything below NO_PAGE up to it, so setPage(-5) stores -1 and the item becomes a
        // document.
        this.page = Math.max(NO_PAGE, page);
    }

    public boolean isDocument() {
        return page == NO_PAGE;
    }

    @Override
    public AssetAnnotations getAnnotations() {
        // The fresh object is returned without being stored, so changes made to it are lost while
        // the field stays null.
        if (assetAnnotations == null) {
            return new AssetAnnotations();
        }
        return assetAnnotations;
    }

    @Override
    public void setAnnotations(AssetAnnotations assetAnnotations) {
        this.assetAnnotations = assetAnnotations;
    }

    public boolean hasAnnotations() {
        return assetAnnotations.hasAnnotations();
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getAssetPreviewUrl() {
        return assetPreviewUrl;
    }

    public void setAssetPreviewUrl(String assetPreviewUrl) {
        this.assetPreviewUrl = assetPreviewUrl;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getLatestAssetId() {
        return latestAssetId;
    }

    public void setLatestAssetId(String latestAssetId) {
        this.latestAssetId = latestAssetId;
    }

    @Override
    public Asset getAsset() {
        return asset;
    }

    /**
     * Clears the link flag but keeps linkDisplayName, which getAssetDisplayName still prefers when
     * set.
     */
    public void setAsset(Asset asset) {
        this.asset = asset;
        this.isLink = false;
    }

    /**
     * Keeps the current asset; only the display name and flag change.
     */
    public void setLink(String displayname) {
        this.linkDisplayName = displayname;
        this.isLink = true;
    }

    public boolean isLink() {
        return isLink;
    }

    /**
     * True only when a latest asset id is known, an asset is present and its id differs from that
     * latest id.
     */
    public boolean hasOutdatedAssetId() {
        return !TextHelper.isEmpty(latestAssetId)
                && asset != null
                && !TextHelper.contentEquals(latestAssetId, asset.getId());
    }

    /**
     * Sorts the given list in place and returns the same list.
     */
    static List<CollectionItem> sortCollectionItems(List<CollectionItem> items) {
        Collections.sort(items, CollectionItemComparator.INSTANCE);
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor; linkDisplayName and isLink are not written, so a
     * link item comes back from a parcel with isLink false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this._id);
        dest.writeLong(this.internalCollectionId);
        dest.writeString(this.evlenoId);
        dest.writeInt(this.version);
        dest.writeInt(this.position);
        dest.writeString(this.status);
        dest.writeInt(this.page);
        dest.writeLong(this.createdAt);
        dest.writeLong(this.updatedAt);
        dest.writeString(this.assetPreviewUrl);
        dest.writeString(this.externalId);
        dest.writeString(this.latestAssetId);
        dest.writeParcelable(this.asset, flags);
        dest.writeParcelable(this.assetAnnotations, flags);
        dest.writeString(this.collectionEvlenoId);
    }

    public CollectionItem() {
    }

    protected CollectionItem(Parcel in) {
        this._id = in.readLong();
        this.internalCollectionId = in.readLong();
        this.evlenoId = in.readString();
        this.version = in.readInt();
        this.position = in.readInt();
        // Assigned directly, so a parceled status bypasses the normalization in setStatus.
        this.status = in.readString();
        this.page = in.readInt();
        this.createdAt = in.readLong();
        this.updatedAt = in.readLong();
        this.assetPreviewUrl = in.readString();
        this.externalId = in.readString();
        this.latestAssetId = in.readString();
        // Asset and annotations are read with their own class loaders, as Parcel needs for nested
        // Parcelables.
        this.asset = in.readParcelable(Asset.class.getClassLoader());
        this.assetAnnotations = in.readParcelable(AssetAnnotations.class.getClassLoader());
        this.collectionEvlenoId = in.readString();
    }

    public static final Creator<CollectionItem> CREATOR = new Creator<CollectionItem>() {
        @Override
        public CollectionItem createFromParcel(Parcel source) {
            return new CollectionItem(source);
        }

        @Override
        public CollectionItem[] newArray(int size) {
            return new CollectionItem[size];
        }
    };

    /**
     * Annotations are passed through a temporary file; the raw form is used when writing the file fails.
     */
    @Override
    public final void writeToIntent(Intent intent) {
        // Nothing is written when there are no annotations, and readFromBundle then restores an
        // empty set.
        if (getAnnotations().hasAnnotations()) {
            String path = getContainerId();
            if (FileUtils.writeSerializable(path, getAnnotations())) {
                intent.putExtra("ANNOTATION_FILE_PATH", path);
                return;
            }
            intent.putExtra("RAW_ANNOTATIONS", AssetAnnotationsJson.toJson2(getAnnotations()));
        }
    }

    @Override
    public final void writeToBundle(Bundle bundle) {
        // Same scheme as writeToIntent: a fresh temporary path on success, raw JSON when the file
        // write fails.
        if (getAnnotations().hasAnnotations()) {
            String path = getContainerId();
            if (FileUtils.writeSerializable(path, getAnnotations())) {
                bundle.putString("ANNOTATION_FILE_PATH", path);
                return;
            }
            bundle.putString("RAW_ANNOTATIONS", AssetAnnotationsJson.toJson2(getAnnotations()));
        }
    }

    @Override
    public final void readFromBundle(Bundle bundle) {
        // Starts empty so a missing key or an unreadable file leaves the item with no annotations
        // rather than the old ones.
        AssetAnnotations annotations = new AssetAnnotations();
        // The file path takes precedence when both keys are present.
        if (bundle.containsKey("ANNOTATION_FILE_PATH")) {
            String path = bundle.getString("ANNOTATION_FILE_PATH");
            Serializable serializable = FileUtils.readSerializable(path);
            if (serializable != null) {
                annotations = (AssetAnnotations) serializable;
            }
            // The temporary file is no longer needed once read.
            FileUtils.deleteFile(path);
        } else if (bundle.containsKey("RAW_ANNOTATIONS")) {
            annotations = AssetAnnotationsJson.fromJson2(bundle.getString("RAW_ANNOTATIONS"));
        }
        setAnnotations(annotations);
    }

    @Override
    public final String getContainerId() {
        // Each call yields a new path in the session's temporary directory, so a caller must keep
        // the path it wrote to rather than call this again to find the file.
        PathManager manager = SessionManager.getInstance().getPathManager();
        // The name carries the time and a random part, so each call yields its own file.
        String fileName = "annotation" + System.currentTimeMillis() + "-" + UUID.randomUUID();
        return manager.tempPath + File.separatorChar + fileName;
    }
}
