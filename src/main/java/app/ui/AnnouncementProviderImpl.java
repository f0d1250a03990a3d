package app.ui;

import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.announcements.model.Announcement;
import com.evleno.volley.VolleyError;

/**
 * Fetches an announcement from the server, waiting for the reply; the request stores it in the
 * given repository.
 */
public final class AnnouncementProviderImpl implements AnnouncementProvider {
    @Override
    public Announcement getAnnouncement(String announcementId, AnnouncementsLocalRepo repository)
            throws VolleyError, GetAnnouncementApiCall.AnnouncementArchivedException {
        try {
            return V3ApiClient.Holder.instance.execute(new GetAnnouncementApiCall(announcementId, repository));
        } catch (VolleyError error) {
            // An archived announcement reaches the caller as itself, not as a failed request.
            if (error.getCause() instanceof GetAnnouncementApiCall.AnnouncementArchivedException) {
                throw (GetAnnouncementApiCall.AnnouncementArchivedException) error.getCause();
            }
            throw error;
        }
    }
}
