/*
 * Represents one selection in the content picker: an asset, optionally the channel node it came
 * from, an optional subset of its pages, annotations, and the page indices chosen on the
 * select-pages screen. Equality and hashing go by the id, which is the asset id, so two items for
 * the same asset are equal whatever pages they hold. validate checks an item before sharing and
 * throws on the first rule it breaks. The item travels as a Parcelable, while its annotations can
 * also be handed over through an Intent or Bundle, as a temp file path or as JSON, and read back
 * by readFromBundle.
 */
package com.evleno.content.picker.model;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.evleno.content.asset.annotations.AssetAnnotations;
import com.evleno.content.asset.model.Asset;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.asset.model.AssetPage;
import com.evleno.exceptions.AssetCannotBeSplitException;
import com.evleno.exceptions.AssetExpiredException;
import com.evleno.exceptions.AssetLockedPagesIncompleteException;
import com.evleno.exceptions.AssetNotSharableException;
import com.evleno.exceptions.FolderNotSharableException;
import com.evleno.exceptions.UrlNotSharableException;
import com.evleno.model.SPChannelNode;
import com.evleno.storage.PathManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.ui.AnnotatableContainer;
import app.ui.AssetAnnotationsJson;
import app.ui.FileUtils;
import app.ui.LockedPageRange;
import app.ui.SessionManager;
import app.ui.TextHelper;

public class ContentPickerItem implements Parcelable, Serializable, AssetContainer, AnnotatableContainer {

    public static final Creator<ContentPickerItem> CREATOR = new Creator<ContentPickerItem>() {
        @Override
        public ContentPickerItem createFromParcel(final Parcel source) {
            return new ContentPickerItem(source);
        }

        @Override
        public ContentPickerItem[] newArray(final int size) {
            return new ContentPickerItem[size];
        }
    };

    /**
     * Identity of the item, used by equals, hashCode and the unique asset and picker ids.
     */
    private final String id;
    private Asset asset;
    /**
     * An empty list means the whole asset is selected; getNumberOfItems then counts it as one
     * item.
     */
    private List<AssetPage> pages;
    private AssetAnnotations annotations;
    private String origin;
    private String previewUrl;
    /**
     * Null until set on a newly built item; after a parcel round trip it is never null, because a
     * null list is written as an empty one.
     */
    private List<Integer> assetSelectedPages;
    /**
     * Not written to the parcel, so an unparcelled item has no channel node and takes its display
     * name from the asset; the page field is likewise not parcelled.
     */
    private SPChannelNode channelNode;

    private String page;

    /**
     * The asset is taken from the node and the id from that asset, so the node and its asset must
     * both be non-null.
     */
    public ContentPickerItem(final SPChannelNode channelNode) {
        this(channelNode.getAsset());

        this.channelNode = channelNode;
    }

    public ContentPickerItem(final Asset asset) {
        this(asset.getId());

        this.asset = asset;
    }

    /**
     * Builds an item with no asset and no pages; asset-dependent methods such as validate and
     * getDisplayName need setAsset first.
     */
    public ContentPickerItem(final String assetId) {
        this.id = assetId;
        this.pages = new ArrayList<>();
    }

    public List<Integer> getAssetSelectedPages() {
        return assetSelectedPages;
    }

    public void setAssetSelectedPages(final List<Integer> assetSelectedPages) {
        this.assetSelectedPages = assetSelectedPages;
    }

    public String getPage() {
        return page;
    }

    public void setPage(final String page) {
        this.page = page;
    }

    public String getId() {
        return this.id;
    }

    @Override
    public Asset getAsset() {
        return this.asset;
    }

    @Override
    public String getAssetDisplayName() {
        return getDisplayName();
    }

    @Override
    public String getUniqueAssetId() {
        return getId();
    }

    /**
     * The item is its own picker item, so callers get this same instance rather than a copy.
     */
    @Override
    public ContentPickerItem createContentPickerItem() {
        return this;
    }

    @Override
    public String getUniqueContentPickerId() {
        return this.getUniqueAssetId();
    }

    public void setAsset(final Asset asset) {
        this.asset = asset;
    }

    public List<AssetPage> getPages() {
        return this.pages;
    }

    public void setPages(final List<AssetPage> pages) {
        this.pages = pages;
    }

    @Override
    public AssetAnnotations getAnnotations() {
        // Without annotations a new empty object is returned on each call and not stored, so
        // changes made to it are not kept.
        return this.annotations == null ? new AssetAnnotations() : this.annotations;
    }

    @Override
    public void setAnnotations(final AssetAnnotations annotations) {
        this.annotations = annotations;
    }

    public String getOrigin() {
        return this.origin;
    }

    public void setOrigin(final String origin) {
        this.origin = origin;
    }

    public String getPreviewUrl() {
        // Prefers the item's own URL, falls back to the asset's, and returns null when neither
        // exists.
        if (!TextHelper.isEmpty(this.previewUrl)) {
            return this.previewUrl;
        } else if (this.asset != null) {
            return this.asset.getPreviewUrl();
        } else {
            return null;
        }
    }

    public void setPreviewUrl(final String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public boolean hasPages() {
        return !this.pages.isEmpty();
    }

    public boolean hasMultiplePages() {
        return this.pages.size() > 1;
    }

    /**
     * Callers must check hasPages first; on an empty list get(0) throws IndexOutOfBoundsException.
     */
    public AssetPage getFirstPage() {
        return this.pages.get(0);
    }

    public AssetPage getLastPage() {
        return this.pages.get(this.pages.size() - 1);
    }

    public String getDisplayName() {
        // The channel node's name wins when present; otherwise the asset must be set.
        if (this.channelNode == null) {
            return this.asset.getDisplayName();
        } else {
            return this.channelNode.getDisplayName();
        }
    }

    public int getNumberOfItems() {
        // E.g. pages [] give 1, and pages [4, 5, 6] give 3.
        if (this.pages.isEmpty()) {
            return 1;
        } else {
            return this.pages.size();
        }
    }

    /**
     * Checks run in this order and the first failure is thrown: folder node, link node, asset not
     * shareable, expired, and then, only when pages are selected, whole-document-only assets and
     * locked page ranges.
     */
    public void validate()
            throws AssetCannotBeSplitException, AssetExpiredException, AssetLockedPagesIncompleteException, AssetNotSharableException, FolderNotSharableException, UrlNotSharableException {
        if (this.channelNode != null && this.channelNode.isFolder()) {
            throw new FolderNotSharableException(this.channelNode);
        }

        if (this.channelNode != null && this.channelNode.isLink()) {
            throw new UrlNotSharableException(this.channelNode);
        }

        if (!this.asset.canShare()) {
            throw new AssetNotSharableException(this.asset);
        }

        final long expirationDate = this.asset.getExpiresAt();
        // An expiry of zero or less means the asset never expires; otherwise it is expired once
        // the current time in milliseconds passes it.
        final boolean isExpired = (expirationDate > 0) && System.currentTimeMillis() > expirationDate;

        if (isExpired) {
            throw new AssetExpiredException(this.asset);
        }

        if (this.hasPages()) {
            if (this.asset.isOnlyShareEntireDocument()) {
                throw new AssetCannotBeSplitException(this.asset);
            }

            //  The first page number that we will check for page locking
            int pageNumberToCheck = this.pages.get(0).pageNumber + 1;


            // Page numbers are compared as pageNumber + 1 against the range bounds, and only the
            // range holding the first selected page is checked. With a range of 3 to 5, pages [2,
            // 3, 4] pass: the first maps to 3, which is startPage, the count is 3, and the pages
            // map to 3, 4 and 5 in turn. Pages [2, 3] fail the count, and [2, 4, 5] fail at the
            // second page, where 4 is expected.
            final LockedPageRange lockedPageRange = this.asset.getLockedPagesRange(pageNumberToCheck);
            if (lockedPageRange != null) {
                // A selection that starts inside a locked range but not at its first page is
                // rejected.
                if (pageNumberToCheck != lockedPageRange.startPage) {
                    throw new AssetLockedPagesIncompleteException(this.asset, lockedPageRange);
                }

                // Bounds are inclusive: start 3 and end 5 give 3 pages.
                final int lockedPageCount = (lockedPageRange.endPage - lockedPageRange.startPage) + 1;

                if (this.pages.size() != lockedPageCount) {
                    throw new AssetLockedPagesIncompleteException(this.asset, lockedPageRange);
                }

                // Pages must be consecutive and ascending from the range start.
                for (final AssetPage assetPage : this.pages) {
                    if (pageNumberToCheck != assetPage.pageNumber + 1) {
                        throw new AssetLockedPagesIncompleteException(this.asset, lockedPageRange);
                    }

                    if (pageNumberToCheck > lockedPageRange.endPage + 1) {
                        throw new AssetLockedPagesIncompleteException(this.asset, lockedPageRange);
                    }

                    pageNumberToCheck += 1;
                }
            }

        }
    }

    /**
     * Returns a list with the following format {startPage, endPage} that indicates the necessary interval of
     * pages in order to view a particular page.
     *
     * @param pageNumber the relevant page number
     * @return The necessary interval of pages
     */

    public List<Integer> getLockedPageInterval(final int pageNumber) {
        // Returns [startPage, endPage] of the locked range for pageNumber, or an empty list when
        // there is no range or its end lies before its start.
        final List<Integer> lockedPageInterval = new ArrayList<>();

        final LockedPageRange pageRange = this.asset.getLockedPagesRange(pageNumber);

        if (pageRange != null) {
            final int rangeLength = (pageRange.endPage - pageRange.startPage) + 1;
            if (rangeLength > 0) {
                lockedPageInterval.add(pageRange.startPage);
                lockedPageInterval.add(pageRange.endPage);
            }
        }

        return lockedPageInterval;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ContentPickerItem that = (ContentPickerItem) o;

        // Items compare by id only, so pages, annotations and selected indices do not affect
        // equality.
        return TextHelper.contentEquals(this.getId(), that.getId());

    }

    @Override
    public int hashCode() {
        return this.getId().hashCode();
    }

    /**
     * Converts back the strings written by writeToParcel, e.g. ["1", "4"] to [1, 4];
     * Integer.valueOf throws NumberFormatException on any other text.
     */
    private static List<Integer> parseIntegerList(final List<String> intStrings) {
        final List<Integer> integers = new ArrayList<>();

        if (!intStrings.isEmpty()) {
            for (String intString : intStrings) {
                integers.add(Integer.valueOf(intString));
            }
        }

        return integers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Field order here must match the reading order in the Parcel constructor.
        dest.writeString(this.id);
        dest.writeParcelable(this.asset, flags);
        dest.writeTypedList(this.pages);
        // Annotations are written as a JSON string rather than as a Parcelable.
        dest.writeString(AssetAnnotationsJson.toJson2(this.annotations));

        dest.writeString(this.origin);
        dest.writeString(this.previewUrl);

        // Selected page indices are written as a string list; a null or empty list becomes an
        // empty one.
        final List<Integer> localList = this.assetSelectedPages;
        final List<String> stringList = new ArrayList<>();

        if (localList != null && !localList.isEmpty()) {
            for (Integer integer : localList) {
                stringList.add(String.valueOf(integer));
            }

        }

        dest.writeStringList(stringList);
    }

    protected ContentPickerItem(final Parcel in) {
        this.id = in.readString();
        this.asset = in.readParcelable(Asset.class.getClassLoader());
        this.pages = in.createTypedArrayList(AssetPage.CREATOR);
        this.annotations = AssetAnnotationsJson.fromJson2(in.readString());

        this.origin = in.readString();
        this.previewUrl = in.readString();

        final List<String> intStrings = new ArrayList<>();
        in.readStringList(intStrings);
        assetSelectedPages = parseIntegerList(intStrings);
    }

    @Override
    public final void writeToIntent(final Intent intent) {
        // Only items with annotations add anything. The annotations are serialized to a new temp
        // file whose path goes under ANNOTATION_FILE_PATH; if that write fails, the JSON goes
        // under RAW_ANNOTATIONS instead.
        if (this.getAnnotations().hasAnnotations()) {
            final String fileName = this.getContainerId();

            if (FileUtils.writeSerializable(fileName, this.getAnnotations())) {
                intent.putExtra("ANNOTATION_FILE_PATH", fileName);
            } else {
                intent.putExtra("RAW_ANNOTATIONS", AssetAnnotationsJson.toJson2(this.getAnnotations()));
            }
        }
    }

    @Override
    public final void writeToBundle(final Bundle bundle) {
        // Same scheme as writeToIntent, written into a Bundle for readFromBundle.
        if (this.getAnnotations().hasAnnotations()) {
            final String fileName = this.getContainerId();

            if (FileUtils.writeSerializable(fileName, this.getAnnotations())) {
                bundle.putString("ANNOTATION_FILE_PATH", fileName);
            } else {
                bundle.putString("RAW_ANNOTATIONS", AssetAnnotationsJson.toJson2(this.getAnnotations()));
            }
        }
    }

    @Override
    public final void readFromBundle(final Bundle bundle) {
        // Starts from empty annotations, so a bundle with neither key clears any annotations
        // already set.
        AssetAnnotations annotations = new AssetAnnotations();

        if (bundle.containsKey("ANNOTATION_FILE_PATH")) {
            final String path = bundle.getString("ANNOTATION_FILE_PATH");
            final AssetAnnotations readAnnotations = (AssetAnnotations) FileUtils.readSerializable(path);

            if (readAnnotations != null) {
                annotations = readAnnotations;
            }

            // The file is deleted even when reading it failed, so a later call with the same
            // bundle can no longer read it.
            FileUtils.deleteFile(path);
        } else if (bundle.containsKey("RAW_ANNOTATIONS")) {
            annotations = AssetAnnotationsJson.fromJson2(bundle.getString("RAW_ANNOTATIONS"));
        }

        this.setAnnotations(annotations);
    }

    /**
     * Each call returns a new temp path built from the current milliseconds and a random part, so
     * every write creates a new file.
     */
    @Override
    public final String getContainerId() {
        final PathManager pathManager = SessionManager.getInstance().getPathManager();
        final String filename = "annotation" + System.currentTimeMillis() + "-" + UUID.randomUUID();

        return pathManager.tempPath + File.separatorChar + filename;
    }

}
