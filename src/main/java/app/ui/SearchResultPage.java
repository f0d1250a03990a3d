package app.ui;

/**
 * One fetched page of results. isComplete is always true, and getTotal returns total.
 */
public final class SearchResultPage extends SearchResults {
    public int total;
    public int count;
    public String query;

    @Override
    public final boolean isComplete() {
        return true;
    }

    @Override
    public final int getTotal() {
        return total;
    }
}
