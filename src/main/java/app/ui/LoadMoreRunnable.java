package app.ui;

/**
 * Asks a list for its next page, posted so that it runs outside the scroll callback.
 */
public final class LoadMoreRunnable implements Runnable {
    private final AnnouncementsFragment fragment;

    public LoadMoreRunnable(AnnouncementsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadNextPage();
    }
}
