/*
 * Holds a key/value pair used as a parcelable search filter whose label is the value.
 */
package com.evleno.search.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.evleno.search.interfaces.SearchFilter;

import app.ui.TextHelper;

public class SearchOption implements SearchFilter, Parcelable {

  public static final Creator<SearchOption> CREATOR = new Creator<SearchOption>() {
    @Override
    public SearchOption createFromParcel(Parcel in) {
      return new SearchOption(in);
    }

    @Override
    public SearchOption[] newArray(int size) {
      return new SearchOption[size];
    }
  };
  public String key;
  private String value;

  public SearchOption(String key, String value) {
    this.key = key;
    this.value = value;
  }

  @Keep
  protected SearchOption(Parcel in) {
    key = in.readString();
    value = in.readString();
  }

  @Override
  public String getLabel() {
    return value;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Equality requires the exact same class and content-equal key and value, so an instance of a
   * subclass never equals a plain SearchOption.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    SearchOption that = (SearchOption) o;

    if (!TextHelper.contentEquals(key, that.key)) {
      return false;
    }
    return TextHelper.contentEquals(value, that.value);
  }

  /**
   * Dereferences both key and value, so both must be non-null before the option is hashed or
   * placed in a hash-based collection.
   */
  @Override
  public int hashCode() {
    int result = key.hashCode();
    result = 31 * result + value.hashCode();
    return result;
  }

  /**
   * Writes key and then value, the same order the Parcel constructor reads them in.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(key);
    dest.writeString(value);
  }
}
