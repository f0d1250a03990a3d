package app.ui;

import com.evleno.content.asset.model.Asset;

/**
 * Looks up a single asset by its id.
 */
public interface AssetLookup {

    Asset findAsset(String id);

}
