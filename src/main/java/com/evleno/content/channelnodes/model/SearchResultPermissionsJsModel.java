/*
 * Gson-mapped nested permissions object of a search result; each flag is false when its JSON key
 * is absent.
 */
package com.evleno.content.channelnodes.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class SearchResultPermissionsJsModel {
    @SerializedName("download")
    public boolean download;
    @SerializedName("share")
    public boolean share;
    @SerializedName("annotate")
    public boolean annotate;
}
