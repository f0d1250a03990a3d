/*
 * Builds the announcements API request and stores its results in the local repository.
 * parseResponse maps each JSON item to an Announcement. storeAnnouncements then inserts or deletes
 * those items and sends at most one change notification per response.
 */
package app.ui;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evleno.announcements.model.Announcement;

import java.util.ArrayList;
import java.util.List;

public final class AnnouncementsRequest extends CacheableRequest {
    public AnnouncementsRequest() {
        // An offset of -1 leaves the offset parameter out of the request.
        this(-1);
    }

    public AnnouncementsRequest(int offset) {
        super(0);
        this.params.put("fields", "id,type,content,sentAt,readAt,shouldUpdateContent,createdAt,channel.id,channel.name,catalog,sendBy,userActor,comment,subject,archivedAt");
        // Each event type is quoted inside a JSON in filter, giving for example {"in":["A","B"]}
        // for two types A and B.
        this.params.put("type", "{\"in\":[\"" + StringUtils.join("\",\"", ResultListener.NotificationTypes.EVENT_TYPES) + "\"]}");
        this.params.put("expand", "sendBy,userActor,channel");
        this.params.put("sort", "-createdAt");
        this.params.put("reader_type", "mobile");
        if (offset >= 0) {
            this.params.put("offset", offset);
        }
    }

    @Override
    protected final String getApiPath() {
        return "announcements.json";
    }

    @Override
    public final Object parseResponse(Context context, ApiResponse response) {
        JsonObject asJsonObject = ((JsonObject) response.body).getAsJsonObject("response");
        AnnouncementsResponse announcementsResponse = new Gson().fromJson(asJsonObject, AnnouncementsResponse.class);
        List<Announcement> apiAnnouncements = new ArrayList<>(announcementsResponse.items.size());
        for (AnnouncementJson announcement : announcementsResponse.items) {
            apiAnnouncements.add(AppHelper.toAnnouncement(announcement));
        }
        // TRUE means at least one item came back and was handed to storage, even if storage
        // changed nothing. An empty list stores nothing and yields FALSE.
        if (!apiAnnouncements.isEmpty()) {
            storeAnnouncements(apiAnnouncements, new AnnouncementsRealmRepo(context));
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    private static void storeAnnouncements(List<Announcement> announcements, AnnouncementsLocalRepo repo) {
        List<Announcement> toCreate = new ArrayList<>(announcements.size());
        List<Announcement> toDelete = new ArrayList<>(announcements.size());
        for (Announcement announcement : announcements) {
            // Items whose updatedAt is zero are inserted, and every other item is deleted from the
            // repository.
            if (announcement.updatedAt == 0) {
                toCreate.add(announcement);
            } else {
                toDelete.add(announcement);
            }
        }
        boolean created = !toCreate.isEmpty() ? repo.insertAnnouncements(toCreate) : false;
        boolean deleted = !toDelete.isEmpty() ? repo.deleteAnnouncements(toDelete) : false;
        // The change notification fires once per batch, and only when the insert or the delete
        // reports a change.
        if (created || deleted) {
            repo.notifyAnnouncementsChanged();
        }
    }
}
