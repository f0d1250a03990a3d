/*
 * Loads all stored announcements off the main thread and keeps the last result, so a restarted
 * loader can hand it out at once. A content observer on AnnouncementContentProvider's URI reloads
 * the loader while it is started, or marks it changed while it is stopped, and onStartLoading then
 * picks up that mark. onReset removes the observer and drops the cached result.
 */
package app.ui;

import android.content.Context;

import com.crashlytics.android.Crashlytics;


public final class AnnouncementsLoader extends AsyncLoader<AnnouncementsResult> {
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private AnnouncementsResult result;

    public AnnouncementsLoader(Context context) {
        super(context);
    }

    /**
     * Returns null when the repository throws, so callers must accept a null result as well as an
     * empty one.
     */
    private AnnouncementsResult loadAnnouncements() {
        AnnouncementsResult announcements = null;
        try {
            announcements = new AnnouncementsRealmRepo(this.context).getAllAnnouncements();
        } catch (Exception e) {
            // Reporting the failure can itself throw IllegalStateException. That exception is
            // logged as a warning, and the null result still stands.
            try {
                Crashlytics.logException(e);
            } catch (IllegalStateException ignored) {
                Logger.warning("SPC", ignored.getMessage(), ignored);
            }
            Logger.warning("AnnouncementsLoader", "Unable to fetch all announcements");
        }
        return announcements;
    }

    @Override
    public final AnnouncementsResult loadInBackground() {
        return loadAnnouncements();
    }

    @Override
    protected final void onStartLoading() {
        // A cached result is delivered right away, before any reload, so the UI is filled without
        // waiting.
        if (this.result != null) {
            AnnouncementsResult announcements = this.result;
            if (!isReset() || announcements == null) {
                this.result = announcements;
                if (isStarted()) {
                    super.deliverResult(announcements);
                }
            }
        }
        // Registered on every start, replacing any earlier registration, and removed in onReset.
        this.context.getContentResolver().unregisterContentObserver(this.observer);
        this.context.getContentResolver().registerContentObserver(AnnouncementContentProvider.contentUri, false, this.observer);
        // A reload runs when the observer saw a change while the loader was stopped, or when
        // nothing has been cached yet.
        boolean changed = takeContentChanged();
        if (changed || this.result == null) {
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected final void onReset() {
        super.onReset();
        cancelLoad();
        this.context.getContentResolver().unregisterContentObserver(this.observer);
        if (this.result != null) {
            this.result = null;
        }
    }

    @Override
    public final void deliverResult(AnnouncementsResult announcements) {
        // After reset a non-null result is dropped rather than cached, while a null one still
        // clears the cache.
        if (!isReset() || announcements == null) {
            this.result = announcements;
            if (isStarted()) {
                super.deliverResult(announcements);
            }
        }
    }
}
