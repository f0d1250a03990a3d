/*
 * Declares a parcelable search filter that supplies a display label.
 */
package com.evleno.search.interfaces;

import android.os.Parcelable;

public interface SearchFilter extends Parcelable {

  String getLabel();
}
