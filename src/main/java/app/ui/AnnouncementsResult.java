package app.ui;

import com.evleno.announcements.model.Announcement;

import java.util.List;

/**
 * Announcements read from local storage, with the count used as the next page's offset.
 */
public final class AnnouncementsResult {
    public final List<Announcement> announcements;
    public final int count;

    public AnnouncementsResult(List<Announcement> announcements, int count) {
        this.announcements = announcements;
        this.count = count;
    }
}
