/*
 * When run, sets the results adapter of the source listener's fragment to its searching state by
 * calling setSearching(true).
 */
package app.ui;

final class ShowLoadingRunnable implements Runnable {
    // Fields
    private final ConnectivityScrollListener source;

    // Methods
    public ShowLoadingRunnable(ConnectivityScrollListener source) {
        this.source = source;
    }

    @Override
    public final void run() {
        this.source.fragment.resultsAdapter.setSearching(true);
    }
}
