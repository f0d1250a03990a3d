package com.evleno.content.asset.model;

import android.os.Parcelable;

import com.evleno.content.picker.model.ContentPickerItem;

/**
 * Wraps an {@link Asset} together with the ids used to identify it.
 */
public interface AssetContainer extends Parcelable {

    /**
     * Id used to identify this item in the content picker.
     *
     * @see #getUniqueAssetId()
     */
    String getUniqueContentPickerId();

    /**
     * A string uniquely identifying the contained asset
     */
    String getUniqueAssetId();

    /**
     * @return The contained Asset
     */
    Asset getAsset();

    /**
     * @return The display name of the contained asset
     */
    String getAssetDisplayName();

    /**
     * Builds the entry that represents this container in the content picker.
     */
    ContentPickerItem createContentPickerItem();

}
