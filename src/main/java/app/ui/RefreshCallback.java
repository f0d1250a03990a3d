/*
 * A Runnable that calls the owning AnnouncementsFragment's onRefresh, so a refresh can be passed
 * wherever a Runnable is taken.
 */
package app.ui;

final class RefreshCallback implements Runnable {
    private final AnnouncementsFragment owner;

    public RefreshCallback(AnnouncementsFragment announcementsFragment) {
        this.owner = announcementsFragment;
    }

    public final void run() {
        this.owner.onRefresh();
    }
}
