package app.ui;

import com.evleno.announcements.model.Announcement;

public interface AnnouncementProvider {

	/**
	 * The repository is passed on each call rather than held by implementations.
	 */
	Announcement getAnnouncement(String announcementId, AnnouncementsLocalRepo repository);
}
