/*
 * Declares one lookup of an announcement by id through a local repository; it may throw a network
 * error or an archived-announcement exception.
 */
package app.ui;

import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.announcements.model.Announcement;
import com.evleno.volley.VolleyError;

public interface AnnouncementProvider {

	Announcement getAnnouncement(String announcementId, AnnouncementsLocalRepo repository)
			throws VolleyError, GetAnnouncementApiCall.AnnouncementArchivedException;
}
