package app.ui;

import java.util.List;

public interface AssetStore {

    final class Defaults {

    }

    List<RatingEntry> getAllItems();

    RatingsResponse getStore();

    RatingEntry getItem(String assetId);

    /**
     * This can throw any Throwable, so callers must catch Throwable.
     */
    void updatePosition(String assetId, int position, long timestamp) throws Throwable;

}
