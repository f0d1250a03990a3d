/*
 * Callback for picking either a whole asset or one page inside it, at a list position.
 */
package app.ui;

import com.evleno.content.asset.model.AssetContainer;

public interface AssetSelector
{
    void onAssetSelected(AssetContainer details, int position);

    void onAssetPageSelected(AssetContainer details, int position, int page);
}
