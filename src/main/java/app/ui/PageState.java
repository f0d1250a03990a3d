package app.ui;

/**
 * A page asked for in the scrubber for an asset that the pager has not shown yet.
 */
public final class PageState {
    public String assetId;
    public int page;

    public PageState(String assetId, int page) {
        this.assetId = assetId;
        this.page = page;
    }
}
