/*
 * Checked exception carrying both the Asset and the LockedPageRange involved, each stored once at
 * construction and returned by its own getter; no message or cause is passed to Exception.
 */
package com.evleno.exceptions;

import com.evleno.content.asset.model.Asset;

import app.ui.LockedPageRange;

public class AssetLockedPagesIncompleteException extends Exception {

    private final Asset asset;
    private final LockedPageRange range;

    public AssetLockedPagesIncompleteException(Asset asset, LockedPageRange range) {
        this.asset = asset;
        this.range = range;
    }

    public Asset getAsset() {
        return asset;
    }

    public LockedPageRange getRange() {
        return range;
    }
}
