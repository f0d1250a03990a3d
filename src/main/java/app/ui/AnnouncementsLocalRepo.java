/*
 * Contract for on-device announcement storage; write methods report success as a boolean, and
 * notifyAnnouncementsChanged lets observers react after a change.
 */
package app.ui;

import com.evleno.announcements.model.Announcement;

import java.util.List;

public interface AnnouncementsLocalRepo {
	public AnnouncementsResult getAllAnnouncements();

	public Announcement getAnnouncementById(String evlenoId);

	public boolean insertAnnouncement(Announcement announcement);

	public boolean insertAnnouncements(List<Announcement> announcements);

	boolean deleteAnnouncements(List<Announcement> announcements);

	boolean markAllAsRead(long time);

	void notifyAnnouncementsChanged();
}
