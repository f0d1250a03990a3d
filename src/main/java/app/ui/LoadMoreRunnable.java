package app.ui;

/**
 * Asks a list for its next page, posted so that it runs outside the scroll callback.
 */
public final class LoadMoreRunnable implements Runnable {
    private final AnnouncementsFragment fragment;
    private final ConnectivityScrollListener listener;

    public LoadMoreRunnable(AnnouncementsFragment fragment) {
        this.fragment = fragment;
        this.listener = null;
    }

    /** Marks the search results as loading their next page (adapter changes can't run inside a scroll callback). */
    LoadMoreRunnable(ConnectivityScrollListener listener) {
        this.fragment = null;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.fragment.resultsAdapter.setSearching(true);
            return;
        }
        fragment.loadNextPage();
    }
}
