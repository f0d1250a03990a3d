/*
 * Gson binding for one announcement item from the announcements API. AnnouncementsRequest turns
 * each of these into an Announcement. Timestamps stay raw strings here, while the channel and the
 * three user fields are nested objects.
 */
package app.ui;

import com.google.gson.annotations.SerializedName;

public class AnnouncementJson {
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;
    @SerializedName("subject")
    public String subject;
    @SerializedName("content")
    public String content;
    @SerializedName("sentAt")
    public String sentAt;
    @SerializedName("readAt")
    public String readAt;
    @SerializedName("shouldUpdateContent")
    public boolean shouldUpdateContent;
    @SerializedName("createdAt")
    public String createdAt;
    @SerializedName("archivedAt")
    public String archivedAt;
    @SerializedName("channel")
    public NamedItem channel;
    @SerializedName("sendBy")
    public UserProfile sendBy;
    @SerializedName("userActor")
    public UserProfile userActor;
    @SerializedName("contactActor")
    public UserProfile contactActor;
}
