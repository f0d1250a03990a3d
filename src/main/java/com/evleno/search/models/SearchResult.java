/*
 * Holds one search hit with display, sharing and tag data, and exposes it to asset and
 * content-picker code through AssetContainer. When the embedded Asset is present and not empty,
 * ids and picker items come from it. Otherwise they fall back to the result's own id and fields.
 * The result round-trips through a Parcel, and writeToParcel and the Parcel constructor share one
 * fixed field order.
 */
package com.evleno.search.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.evleno.content.asset.model.Asset;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.picker.model.ContentPickerItem;

import java.util.ArrayList;
import java.util.List;

import app.ui.TextHelper;
import app.ui.WeakIterableMap;

public class SearchResult implements AssetContainer {

  public String name;
  public Asset asset;
  public String id;
  public String location;
  public String author;
  public String modifiedDate;
  public String typeName;
  public String description;
  public boolean visible;
  public String extension;
  public SpannableStringBuilder styledName;
  public SpannableStringBuilder highlightedTitle;
  public boolean unused;
  public List<String> tagNames;
  public long expiresAt;
  public boolean canShare;
  public boolean onlyShareEntireDocument;

  /**
   * The Parcel constructor does not call this one, so these defaults do not apply to unparceled
   * results.
   */
  public SearchResult() {
    description = "";
    asset = new Asset();
    tagNames = new ArrayList<>();
    visible = true;
    expiresAt = -1;
    canShare = true;
  }

  /**
   * Prefers the asset's name when the asset is present, non-empty and not personal. Otherwise it
   * uses the styled name's text, then the plain name, and falls back to an empty string when both
   * are empty.
   */
  public String getDisplayName() {
    if (asset != null && !asset.isEmpty() && !asset.isPersonal()) {
      return asset.getDisplayName();
    }
    if (TextHelper.isEmpty(styledName)) {
      return TextHelper.isEmpty(name) ? "" : name;
    }
    return styledName.toString();
  }

  @Override
  public Asset getAsset() {
    return asset;
  }

  /**
   * A null tag list means no filter and matches everything, and so does an empty list. Otherwise
   * every tag's key must appear in tagNames. For tags with keys a and b and tagNames [a], the loop
   * finds b missing and returns false. Only keys are compared, never tag values.
   */
  public boolean matchesTags(List<Tag> tags) {
    if (tags == null) {
      return true;
    }
    for (int i = tags.size() - 1; i >= 0; i--) {
      String key = tags.get(i).key;
      if (tagNames == null || tagNames.isEmpty() || !tagNames.contains(key)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public String getAssetDisplayName() {
    return getDisplayName();
  }

  @Override
  public String getUniqueAssetId() {
    if (asset != null && !asset.isEmpty()) {
      return asset.getId();
    }
    return id;
  }

  @Override
  public ContentPickerItem createContentPickerItem() {
    if (asset != null && !asset.isEmpty()) {
      return new ContentPickerItem(asset);
    }
    // This local variable shadows the field, so the Asset built below goes only into the picker
    // item and is never stored on this result.
    Asset asset = new Asset();
    asset.setId(getUniqueContentPickerId());
    asset.setDisplayName(getDisplayName());
    asset.setCanShare(canShare);
    asset.setOnlyShareEntireDocument(onlyShareEntireDocument);
    asset.setExpiresAt(expiresAt);
    asset.setType(WeakIterableMap.BaseEntryIterator.categoryId(typeName));
    return new ContentPickerItem(asset);
  }

  @Override
  public String getUniqueContentPickerId() {
    if (asset != null && !asset.isEmpty()) {
      return asset.getId();
    }
    return id;
  }


  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Fields not written here, such as highlightedTitle, unused and onlyShareEntireDocument, come
   * back as null or false after a round trip.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.name);
    dest.writeParcelable(this.asset, flags);
    dest.writeString(this.location);
    dest.writeString(this.author);
    dest.writeString(this.modifiedDate);
    dest.writeString(this.id);
    dest.writeString(this.typeName);
    dest.writeString(this.extension);
    dest.writeString(this.description);
    dest.writeStringList(this.tagNames);
    TextUtils.writeToParcel(this.styledName, dest, flags);
    // Each boolean travels as one byte, 1 or 0, and is read back as true when the byte is nonzero.
    dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
    dest.writeByte(this.canShare ? (byte) 1 : (byte) 0);
    dest.writeLong(this.expiresAt);
  }

  protected SearchResult(Parcel in) {
    this.name = in.readString();
    this.asset = in.readParcelable(Asset.class.getClassLoader());
    this.location = in.readString();
    this.author = in.readString();
    this.modifiedDate = in.readString();
    this.id = in.readString();
    this.typeName = in.readString();
    this.extension = in.readString();
    this.description = in.readString();
    this.tagNames = in.createStringArrayList();
    // styledName is rebuilt as a new SpannableStringBuilder around the text that
    // CHAR_SEQUENCE_CREATOR reads back, or stays null when no text was written.
    CharSequence styled = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
    this.styledName = styled == null ? null : new SpannableStringBuilder(
        styled);
    this.visible = in.readByte() != 0;
    this.canShare = in.readByte() != 0;
    this.expiresAt = in.readLong();
  }

  public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
    @Override
    public SearchResult createFromParcel(Parcel source) {
      return new SearchResult(source);
    }

    @Override
    public SearchResult[] newArray(int size) {
      return new SearchResult[size];
    }
  };
}
