/*
 * Models one content item: its metadata, access flags such as share, download and annotate, and an
 * ordered list of locked page ranges. Locked pages arrive as "start-end" strings. They are parsed
 * into LockedPageRange objects, sorted, and then answer per-page lookups through
 * getLockedEndPageOfStartPage and getLockedPagesRange. The object moves between Android components
 * in a Parcel. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, and locked pages travel as one comma separated string that is parsed again on arrival.
 * Two assets are equal when their ids and comment counts match.
 */
package com.evleno.content.asset.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evleno.exceptions.LockedPagesFormatException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.ui.AssetHelper;
import app.ui.FileInfo;
import app.ui.LockedPageRange;
import app.ui.LockedPageRangeComparator;
import app.ui.Logger;
import app.ui.TextHelper;

public class Asset implements Parcelable, Serializable {

    private static final String TAG = Asset.class.getSimpleName();

    /**
     * Identity of the asset; isEmpty, equals and hashCode all read it.
     */
    private String id;
    /**
     * Starts at 30 until setType changes it; isTemplate compares it with 11.
     */
    private int type = 30;
    private String name;
    private String displayName;
    private String description;
    private String url;
    private int size;
    private boolean canOpenExternal;
    /**
     * Epoch milliseconds, compared with System.currentTimeMillis() in isExpired; zero or less
     * means the asset never expires.
     */
    private long expiresAt;
    private String previewUrl;
    private String pdfViewUrl;
    private long pdfViewSize;
    private int pageCount;
    private String posterImage;
    private boolean canShare = true;
    private boolean canAnnotate = true;
    private boolean isPersonal = false;
    private boolean sensitive;
    private boolean liked = false;
    // Perf: Cached value
    private String extension;
    /**
     * Part of equality: two instances with the same id but different counts are not equal.
     */
    private int commentCount = 0;
    private boolean canDownload;
    /**
     * Kept sorted by LockedPageRangeComparator; parseLockedPages replaces the whole list rather
     * than adding to it.
     */
    private ArrayList<LockedPageRange> lockedPages = new ArrayList<>();
    private boolean onlyShareEntireDocument = false;
    private long downloadTimestamp;

    public Asset() {
        // Starts non-null so callers can read the display name before setDisplayName is called.
        displayName = "";
    }

    public boolean isEmpty() {
        // An asset with no id counts as empty, whatever its other fields hold.
        return TextHelper.isEmpty(this.id);
    }

    public String getExtension() {
        // Computed from name on the first call and reused afterwards; the cached value is also
        // carried through the parcel.
        if (this.extension == null) {
            this.extension = FileInfo.getFileExtension(name);
        }
        return this.extension;
    }

    public boolean prefersAlternativePdfView() {
        return AssetHelper.hasPdfPreview(this);
    }

    public boolean isExpired() {
        // Example: expiresAt 1000 with the clock at 2000 gives true; expiresAt 0 gives false at
        // any time.
        return this.expiresAt > 0 && System.currentTimeMillis() > this.expiresAt;
    }

    public String getId() {
        return id;
    }

    public void setId(String assetId) {
        this.id = assetId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String resourceUrl) {
        this.url = resourceUrl;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isCanOpenExternal() {
        return canOpenExternal;
    }

    public void setCanOpenExternal(boolean canOpenExternal) {
        this.canOpenExternal = canOpenExternal;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getPdfViewUrl() {
        return pdfViewUrl;
    }

    public void setPdfViewUrl(String pdfViewUrl) {
        this.pdfViewUrl = pdfViewUrl;
    }

    public long getPdfViewSize() {
        return pdfViewSize;
    }

    public void setPdfViewSize(long pdfViewSize) {
        this.pdfViewSize = pdfViewSize;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getPosterImage() {
        return posterImage;
    }

    public void setPosterImage(String posterImage) {
        this.posterImage = posterImage;
    }

    public boolean canShare() {
        return canShare;
    }

    public void setCanShare(boolean canShare) {
        this.canShare = canShare;
    }

    public boolean canDownload() {
        return canDownload;
    }

    public void setCanDownload(boolean canDownload) {
        this.canDownload = canDownload;
    }

    public boolean canAnnotate() {
        return canAnnotate;
    }

    public void setCanAnnotate(boolean canAnnotate) {
        this.canAnnotate = canAnnotate;
    }

    public boolean isPersonal() {
        return isPersonal;
    }

    public void setPersonal(boolean personalAsset) {
        this.isPersonal = personalAsset;
    }

    public boolean isSensitive() {
        return sensitive;
    }

    public void setSensitive(boolean sensitive) {
        this.sensitive = sensitive;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public List<LockedPageRange> getLockedPages() {
        // Returns the stored list itself, so changes made through it change this asset's locked
        // pages.
        return lockedPages;
    }

    /**
     * Sets the asset's locked pages from a comma separated string of page ranges.
     * Invalid ranges are logged and skipped.
     *
     * @param lockedPages A string value: an example would be "2-3,5-6".
     */
    public void setLockedPages(String lockedPages) {
        // The string must not be null, because split is called on it directly. Example: "2-3,,5-6"
        // splits into "2-3", "" and "5-6", and the empty entry is skipped during parsing.
        parseLockedPages(Arrays.asList(lockedPages.split(",")));
    }

    /**
     * Sets the asset's locked pages from a list of page ranges.
     * Invalid ranges are logged and skipped.
     *
     * @param lockedPages The page ranges, for example "2-3" and "5-6".
     */
    public void setLockedPages(List<String> lockedPages) {
        // A null list is accepted and leaves the asset with no locked pages.
        parseLockedPages(lockedPages);
    }

    public boolean isOnlyShareEntireDocument() {
        return onlyShareEntireDocument;
    }

    public void setOnlyShareEntireDocument(boolean onlyShareEntireDocument) {
        this.onlyShareEntireDocument = onlyShareEntireDocument;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Asset)) return false;

        Asset asset = (Asset) o;
        // Ids are compared with TextHelper.contentEquals; hashCode below uses the same two fields,
        // so equal assets hash alike.
        return TextHelper.contentEquals(id, asset.id) && getCommentCount() == asset.getCommentCount();
    }

    @Override
    public int hashCode() {
        // A null id contributes 0, so hashing never dereferences a missing id.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + getCommentCount();
        return result;
    }

    /**
     * Parses the given page ranges, sorts them and stores them as the locked pages.
     * Empty entries are ignored, invalid ones are logged and skipped.
     *
     * @param lockedPagesArray The string values of the locked page ranges.
     */
    protected void parseLockedPages(List<String> lockedPagesArray) {
        // Results are collected in a local list first, so the field changes only once, after every
        // entry has been parsed.
        List<LockedPageRange> lockedPageRanges = new ArrayList<>();
        if (lockedPagesArray != null) {
            for (String lockedPageRangeStr : lockedPagesArray) {
                if (!TextHelper.isEmpty(lockedPageRangeStr)) {
                    try {
                        // Each entry is parsed by the LockedPageRange constructor; a malformed
                        // entry throws LockedPagesFormatException and is dropped without stopping
                        // the loop.
                        lockedPageRanges.add(new LockedPageRange(lockedPageRangeStr));
                    } catch (LockedPagesFormatException lpfe){
                        Logger.error(TAG, "Encountered an invalid locked pages range: " + lockedPageRangeStr, lpfe); // Make sure errors are logged
                    }
                }
            }
        }
        // Sorting decides which range the lookup methods find first when they scan the list.
        Collections.sort(lockedPageRanges, new LockedPageRangeComparator());
        // A null input or an input with no valid entries leaves an empty list here, never null.
        this.lockedPages = new ArrayList<>(lockedPageRanges);
    }

    protected void parseLockedPages(String lockedPagesStr) {
        // The Parcel constructor uses this overload. An empty string splits into a single ""
        // entry, which is skipped, so the result is an empty list.
        parseLockedPages(Arrays.asList(lockedPagesStr.split(",")));
    }

    /**
     * Use this to get all the locked pages converted to a comma separated string (ex: "3-3,5-6,7-9").
     * @return A {@link String} value with the locked pages.
     */
    protected String getLockedPagesAsString() {
        // Example: ranges 2-3 and 5-6 give "2-3,5-6"; an empty list gives "". This is the format
        // that parseLockedPages reads back.
        final StringBuilder sb = new StringBuilder();
        if (lockedPages != null) {
            for (LockedPageRange lockedPageRange : lockedPages) {
                // Puts a comma before every range after the first one in the list.
                if (lockedPages.indexOf(lockedPageRange) != 0)
                    sb.append(",");
                sb.append(lockedPageRange.startPage)
                        .append("-")
                        .append(lockedPageRange.endPage);
            }
        }
        return sb.toString();
    }

    /**
     * An easy way to retrieve the end page value of the locked page range, by asking for the startPage value.
     *
     * @return The desired page number, -1 if the page number is not a startPage value.
     */
    public int getLockedEndPageOfStartPage(int page) {
        // Example: with ranges 2-3 and 5-6, page 5 gives 6, while page 6 gives -1 because it is
        // not a start page.
        if (lockedPages != null) // Should not happen anymore since the lockedPage list gets initialized in the class definition.
            for (LockedPageRange lockedPage : lockedPages)
                if (lockedPage.startPage == page)
                    return lockedPage.endPage;
        return -1;
    }

    public LockedPageRange getLockedPagesRange(int page) {
        if (lockedPages != null) // Should not happen anymore since the lockedPage list gets initialized in the class definition.
            for (LockedPageRange lockedPage : lockedPages) {
                // Both ends are inclusive. With ranges 2-3 and 5-6, page 6 returns the 5-6 range
                // and page 4 returns null.
                boolean result = page >= lockedPage.startPage && page <= lockedPage.endPage;
                if (result)
                    return lockedPage;
            }
        return null;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly; a
        // field added to one side must be added to the other at the same position.
        dest.writeString(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.displayName);
        dest.writeString(this.description);
        dest.writeString(this.url);
        dest.writeInt(this.size);
        // Booleans travel as one byte, 1 or 0, and are read back as "byte != 0".
        dest.writeByte(this.canOpenExternal ? (byte) 1 : (byte) 0);
        dest.writeLong(this.expiresAt);
        dest.writeString(this.previewUrl);
        dest.writeString(this.pdfViewUrl);
        dest.writeLong(this.pdfViewSize);
        dest.writeInt(this.pageCount);
        dest.writeString(this.posterImage);
        dest.writeByte(this.canShare ? (byte) 1 : 0);
        dest.writeByte(this.canAnnotate ? (byte) 1 : 0);
        dest.writeByte(this.isPersonal ? (byte) 1 : 0);
        dest.writeByte(this.sensitive ? (byte) 1 : 0);
        dest.writeByte(this.liked ? (byte) 1 : 0);
        // Null when getExtension has never been called; Parcel strings keep null, so the reader
        // gets null and computes the value again on demand.
        dest.writeString(this.extension);
        dest.writeInt(this.commentCount);
        dest.writeLong(this.downloadTimestamp);
        // Locked pages are sent as their string form and are parsed again on the receiving side.
        dest.writeString(getLockedPagesAsString());
        dest.writeByte(onlyShareEntireDocument ? (byte) 1 : (byte) 0);
        dest.writeByte(canDownload ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected Asset(Parcel in) {
        this.id = in.readString();
        this.type = in.readInt();
        this.name = in.readString();
        this.displayName = in.readString();
        this.description = in.readString();
        this.url = in.readString();
        this.size = in.readInt();
        this.canOpenExternal = in.readByte() != 0;
        this.expiresAt = in.readLong();
        this.previewUrl = in.readString();
        this.pdfViewUrl = in.readString();
        this.pdfViewSize = in.readLong();
        this.pageCount = in.readInt();
        this.posterImage = in.readString();
        this.canShare = in.readByte() != 0;
        this.canAnnotate = in.readByte() != 0;
        this.isPersonal = in.readByte() != 0;
        this.sensitive = in.readByte() != 0;
        this.liked = in.readByte() != 0;
        this.extension = in.readString();
        this.commentCount = in.readInt();
        this.downloadTimestamp = in.readLong();
        // Goes through the same parsing and sorting as setLockedPages, so the rebuilt list is
        // ordered in the same way.
        parseLockedPages(in.readString());
        this.onlyShareEntireDocument = in.readByte() != 0;
        this.canDownload = in.readByte() != 0;
    }

    /**
     * Android calls this factory to rebuild an Asset, or an array of them, from a Parcel.
     */
    public static final Creator<Asset> CREATOR = new Creator<Asset>() {
        public Asset createFromParcel(Parcel source) {
            return new Asset(source);
        }

        public Asset[] newArray(int size) {
            return new Asset[size];
        }
    };

    public boolean isTemplate(){
        // An asset counts as a template only when its type is exactly 11.
        return this.type == 11;
    }
}
