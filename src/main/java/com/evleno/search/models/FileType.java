/*
 * Maps six search categories between small integer codes, type name strings and localized labels,
 * and carries one of them as a parcelable filter. The integer constructor looks up the label in
 * resources and rejects unknown codes. fromTypeName first turns a type name into a code and
 * returns null for an unknown name. Equality and hashing use only the integer code, so two
 * instances with the same code but different labels compare equal.
 */
package com.evleno.search.models;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.evleno.R;
import com.evleno.search.interfaces.SearchFilter;

import java.util.ArrayList;
import java.util.List;

import app.ui.TextHelper;

public class FileType implements SearchFilter, Parcelable {

  public static final Creator<FileType> CREATOR = new Creator<FileType>() {
    @Override
    public FileType createFromParcel(Parcel in) {
      return new FileType(in);
    }

    @Override
    public FileType[] newArray(int size) {
      return new FileType[size];
    }
  };


  private static final int ZERO = 0;

  /**
   * Codes run 0 to 5 in declaration order (DOCUMENTS 0, IMAGES 1, VIDEOS 2, AUDIO 3, HTML 4,
   * FOLDERS 5), and the constructor switch and the Parcel format depend on these values.
   */
  public static final int DOCUMENTS = ZERO;
  public static final int IMAGES = DOCUMENTS + 1;
  public static final int VIDEOS = IMAGES + 1;
  public static final int AUDIO = VIDEOS + 1;
  public static final int HTML = AUDIO + 1;
  public static final int FOLDERS = HTML + 1;

  private static final String TYPE_DOCUMENTS = "document";
  private static final String TYPE_IMAGES = "photo";
  private static final String TYPE_VIDEOS = "video";
  private static final String TYPE_AUDIO = "audio";
  private static final String TYPE_HTML = "webapp";
  private static final String TYPE_FOLDERS = "node";

  public int type;
  private String name;

  public FileType(Resources res, int type) {
    this.type = type;
    // Stays 0 when no case matches, and the check below turns that into an exception; for example,
    // type 6 hits no case and throws IllegalArgumentException.
    int resId = 0;
    switch (type) {
      case FOLDERS:
        resId = R.string.search_type_folders;
        break;
      case DOCUMENTS:
        resId = R.string.search_type_documents;
        break;
      case IMAGES:
        resId = R.string.search_type_images;
        break;
      case VIDEOS:
        resId = R.string.search_type_videos;
        break;
      case AUDIO:
        resId = R.string.search_type_audio;
        break;
      case HTML:
        resId = R.string.search_type_html;
        break;
    }
    if (resId == 0) {
      throw new IllegalArgumentException("Invalid type id or no resource found");
    }
    name = res.getString(resId);
  }

  @Override
  public String getLabel() {
    return name;
  }

  /**
   * Switching on a null String throws NullPointerException, so callers must pass a non-null name.
   */
  public static boolean isValidTypeName(String type) {
    switch (type) {
      case TYPE_DOCUMENTS:
      case TYPE_IMAGES:
      case TYPE_VIDEOS:
      case TYPE_AUDIO:
      case TYPE_HTML:
      case TYPE_FOLDERS:
        return true;
    }
    return false;
  }

  public static FileType fromTypeName(Resources res, String name) {
    int type;
    switch (name) {
      case TYPE_DOCUMENTS:
        type = DOCUMENTS;
        break;
      case TYPE_IMAGES:
        type = IMAGES;
        break;
      case TYPE_VIDEOS:
        type = VIDEOS;
        break;
      case TYPE_AUDIO:
        type = AUDIO;
        break;
      case TYPE_HTML:
        type = HTML;
        break;
      case TYPE_FOLDERS:
        type = FOLDERS;
        break;
      default:
        return null;
    }
    return new FileType(res, type);
  }

  public static boolean isNodeType(String type) {
    return TextHelper.contentEquals(type, TYPE_FOLDERS);
  }

  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof FileType)) {
      return false;
    }
    return ((FileType) o).type == type;
  }

  @Override
  public int hashCode() {
    return type;
  }


  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(type);
    dest.writeString(name);
  }

  protected FileType(Parcel in) {
    type = in.readInt();
    name = in.readString();
  }


  /**
   * Returns a new mutable list of five names, in the order documents, audio, videos, images, html;
   * the folder name is not among them.
   */
  public static List<String> getTypeNames() {
    List<String> typeNames = new ArrayList<>(5);
    typeNames.add(TYPE_DOCUMENTS);
    typeNames.add(TYPE_AUDIO);
    typeNames.add(TYPE_VIDEOS);
    typeNames.add(TYPE_IMAGES);
    typeNames.add(TYPE_HTML);
    return typeNames;
  }
}
