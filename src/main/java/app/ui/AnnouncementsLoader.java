package app.ui;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.evleno.announcements.model.Announcement;

import java.util.List;

public final class AnnouncementsLoader extends AsyncLoader<List<Announcement>> {
    private final ContentObserverHolder<List<Announcement>>.ChangeObserver observer = new ContentObserverHolder.ChangeObserver();
    private List<Announcement> result;

    public AnnouncementsLoader(Context context) {
        super(context);
    }

    /**
     * Returns null on any repository failure. Reporting to Crashlytics may itself throw
     * IllegalStateException, which is caught so the null fallback still holds.
     */
    private List<Announcement> loadAnnouncements() {
        List<Announcement> announcements = null;
        try {
            announcements = new AnnouncementsRealmRepo(this.context).getAllAnnouncements();
        } catch (Exception e) {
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
    public final List<Announcement> loadInBackground() {
        return loadAnnouncements();
    }

    @Override
    protected final void onStartLoading() {
        // Redelivers the cached list immediately, before deciding on a reload.
        if (this.result != null) {
            List<Announcement> announcements = this.result;
            if (!this.reset || announcements == null) {
                this.result = announcements;
                if (this.started) {
                    super.deliverResult(announcements);
                }
            }
        }
        // Registered on every start and removed only in onReset.
        this.context.getContentResolver().registerContentObserver(AnnouncementProvider2.CONTENT_URI, false, this.observer);
        // A change flagged while stopped is consumed here and forces a reload. Having no result
        // yet forces one too.
        boolean changed = this.contentChanged;
        this.contentChanged = false;
        this.processingChange |= changed;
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
    public final void deliverResult(List<Announcement> announcements) {
        // After reset only null is stored, so a late load cannot repopulate a reset loader.
        if (!this.reset || announcements == null) {
            this.result = announcements;
            if (this.started) {
                super.deliverResult(announcements);
            }
        }
    }
}
