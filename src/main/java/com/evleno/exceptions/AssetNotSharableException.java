/*
 * Checked exception carrying the Asset involved, returned by getAsset; no message or cause is set.
 */
package com.evleno.exceptions;

import com.evleno.content.asset.model.Asset;

public class AssetNotSharableException extends Exception {

    private final Asset asset;

    public AssetNotSharableException(Asset asset) {
        this.asset = asset;
    }

    public Asset getAsset() {
        return asset;
    }
}
