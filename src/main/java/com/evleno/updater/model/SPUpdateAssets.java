/*
 * Map of assets keyed by each asset's id; add replaces any earlier asset with that id.
 */
package com.evleno.updater.model;

import java.util.HashMap;

import app.ui.Asset;

public class SPUpdateAssets extends HashMap<String, Asset> {

    private static final long serialVersionUID = -3439947017261007201L;

    public SPUpdateAssets() {
        super();
    }

    public void add(Asset asset) {
        super.put(asset.getId(), asset);
    }
}
