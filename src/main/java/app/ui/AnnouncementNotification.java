/*
 * Builds the system notification for an announcement push: it reports a fixed type of 1, announces
 * arrival by posting an AnnouncementReceivedEvent on the default EventBus, and creates the tap
 * action. Tapping opens HomeActivity on the notifications menu entry. When an announcement id was
 * given, the announcement's detail screen is stacked on top of it, so Back from the detail returns
 * to the notifications list.
 */
package app.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import com.evleno.activities.HomeActivity;
import com.evleno.announcements.intents.AnnouncementDetailIntent;
import com.evleno.enums.SPMenuItem;
import com.evleno.events.AnnouncementReceivedEvent;

public final class AnnouncementNotification
        extends FcmNotification {

    private String announcementId;

    public AnnouncementNotification(int type, String body) {
        super(type, body);
    }

    public AnnouncementNotification(String title, String body, String announcementId) {
        super(1, title, body);
        this.announcementId = announcementId;
    }

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public final void postEvent(Context context) {
        EventBus.getDefault().post(new AnnouncementReceivedEvent());
    }

    public final void onCancelled(Context context) { }

    @Override
    public final PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setData(SPMenuItem.Notifications.navUri);
        intent.putExtra("from_fcm_notification", type);


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);


        // A null or empty id skips the detail screen, leaving only the home screen in the stack.
        if (!TextHelper.isEmpty(announcementId)) {
            intent = new AnnouncementDetailIntent(context, announcementId, (CharSequence) null);
            stackBuilder.addNextIntent(intent);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent already held
        // and replaces its extras instead of creating a second one.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
