/*
 * Gson-mapped shape of one search result, with each public field filled from the JSON key named in
 * its @SerializedName and kept by @Keep; permissions is read from a nested object into
 * SearchResultPermissionsJsModel.
 */
package com.evleno.content.channelnodes.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class SearchResultJsModel {

    @SerializedName("id")
    public String id;

    @SerializedName("type")
    public String type;

    @SerializedName("name")
    public String name;

    @SerializedName("displayName")
    public String displayName;

    @SerializedName("slug")
    public String slug;

    @SerializedName("previewUrl")
    public String previewUrl;

    @SerializedName("permissions")
    public SearchResultPermissionsJsModel permissions;

    @SerializedName("description")
    public String description;

    /**
     * Stays null when the JSON has no tags key, rather than becoming an empty list.
     */
    @SerializedName("tags")
    public List<String> tags;
}
