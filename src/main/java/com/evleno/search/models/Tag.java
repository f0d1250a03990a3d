/*
 * Represents a key/value tag used as a parcelable search filter, labeled by its key, with equality
 * based on its contents.
 */
package com.evleno.search.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.evleno.search.interfaces.SearchFilter;

import app.ui.TextHelper;

public class Tag implements SearchFilter, Parcelable {

  public String key;
  public String value;

  @Override
  public String getLabel() {
    return key;
  }

  /**
   * Compares key and value with TextHelper.contentEquals, and the instanceof check lets an
   * instance of a Tag subclass compare equal to a Tag.
   */
  @Override
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    }
    if (!(o instanceof Tag)) {
      return false;
    }
    Tag me = (Tag) o;
    return TextHelper.contentEquals(key, me.key)
        && TextHelper.contentEquals(value, me.value);
  }

  @Override
  public int hashCode() {
    // A null key or value contributes 0, so a Tag made with the no-argument constructor can be
    // hashed before its fields are set.
    int result = key != null ? key.hashCode() : 0;
    result = 31 * result + (value != null ? value.hashCode() : 0);
    return result;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes key and then value, matching the read order of the private Parcel constructor.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(key);
    dest.writeString(value);
  }

  public Tag() {
  }

  private Tag(Parcel in) {
    this.key = in.readString();
    this.value = in.readString();
  }

  public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
    @Override
    public Tag createFromParcel(Parcel source) {
      return new Tag(source);
    }

    @Override
    public Tag[] newArray(int size) {
      return new Tag[size];
    }
  };
}
