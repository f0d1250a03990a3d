package app.ui;

import android.support.v4.view.ViewPager;

import com.evleno.content.asset.model.AssetContainer;

import java.util.List;

/**
 * Contract for a scrubber view: showing and hiding it, picking assets and pages, taking PDF data
 * for an asset id, linking a ViewPager and loading items with a target index.
 */
public interface ScrubberView
{
    PageState getPageState(String assetId);

    int getCurrentPosition();

    void showScrubber();

    void hideScrubber();

    void showAsset(AssetContainer details, int page);

    void setCurrentPage(int page);

    void setPdfData(String id, PdfDocument document);

    void setViewPager(ViewPager pager);

    void setItems(List<AssetContainer> items, int targetIndex);
}
