package app.ui;

import android.content.Context;

import com.google.gson.JsonElement;

public final class MarkAsReadRequest extends SummaryRequest {

    private final int type;

    @Override
    public final Object parseResponse(Context context, ApiResponse content) {
        return parseBadgeCount(context, content);
    }
    public MarkAsReadRequest(int type) {
        // This passes through SummaryRequest's byte constructor, which calls the superclass with 1
        // instead of the default.
        super((byte) 0);
        this.type = type;
        params.put("action", "markasread");
        // Only 1 (announcements) and 2 (showcases) add a type. Any other value sends only the
        // action.
        switch (type) {
            case 1:
                params.put("type", "announcements");
                break;

            case 2:
                params.put("type", "showcases");
                break;
        }
    }

    @Override
    public final UnreadSummary parseBadgeCount(Context context, ApiResponse<JsonElement> content) {
        UnreadSummary counts = super.parseBadgeCount(context, content);
        // A readAtDate of 0 means the date was missing or unparseable, so local read state is left
        // untouched.
        if (counts.readAtDate > 0) {
            switch (type) {
                case 1:
                    AnnouncementsLocalRepo aRepo = new AnnouncementsRealmRepo(context);
                    aRepo.markAllAsRead(counts.readAtDate);
                    aRepo.notifyAnnouncementsChanged();
                    break;
                case 2:
                    ShowcaseReportWriter writer = new ShowcaseReportWriter(context);
                    writer.updateLastViewed(counts.readAtDate);
                    // The writer is closed right after the single update.
                    writer.close();
                    break;
            }
        }
        return counts;
    }
}
