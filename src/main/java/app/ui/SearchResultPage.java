package app.ui;

/**
 * One fetched page of remote results; the total count is the server's.
 */
public final class SearchResultPage extends SearchResults {
    public int total;
    public int count;
    public String query;

    @Override
    public final boolean isRemote() {
        return true;
    }

    @Override
    public final int getTotalCount() {
        return total;
    }
}
