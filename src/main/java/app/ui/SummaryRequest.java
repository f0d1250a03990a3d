package app.ui;

import android.content.Context;

import com.google.gson.JsonElement;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.badge.BadgesChangedEvent;

public class SummaryRequest extends BadgeCountLoader {
    @Override
    public Object parseResponse(Context context, ApiResponse args) {
        return parseBadgeCount(context, args);
    }

    public SummaryRequest() {}

    protected SummaryRequest(byte b) {
        super(1);
    }

    @Override
    public UnreadSummary parseBadgeCount(Context context, ApiResponse<JsonElement> content) {
        UnreadSummary counts = super.parseBadgeCount(context, content);

        // The counts are stored before the event is posted, so listeners read the new values.
        AppStatePreferences timestamps = new GetAnnouncementApiCall.SettingsStore(context, SessionManager.getInstance()).getLonelySettings();
        timestamps.setUnreadBadgeShowcases(counts.showcaseUnreadCount);
        timestamps.setAnnouncementsUnreadCount(counts.announcementsCount);
        timestamps.setUnreadBadgeApp(counts.appBadgeCount);

        EventBus.getDefault().post(new BadgesChangedEvent());
        return counts;
    }
}
