package app.ui;

import com.evleno.showcasereports.model.ShowcaseAsset;

import java.util.List;

/**
 * Interface used to listen to asset load requests.
 */
public interface AssetLoadListener
{
    /**
     * Triggered when the assets have been loaded.
     *
     * @param assets the loaded assets.
     */
    void onAssetsLoaded(List<ShowcaseAsset> assets);

    /**
     * Triggered when loading the assets has failed.
     *
     * @param error the exception causing the failure.
     */
    void onError(Exception error);
}
