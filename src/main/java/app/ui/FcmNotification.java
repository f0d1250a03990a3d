package app.ui;

import android.app.PendingIntent;
import android.content.Context;

/**
 * A push notification parsed from an FCM message: its type (1–6, as sent), the texts it shows,
 * what it loads and posts when it arrives, and the screen it opens.
 */
public abstract class FcmNotification {
    public final int type;
    public final String title;
    public final String body;

    protected FcmNotification(int type, String title) {
        this(type, title, null);
    }

    protected FcmNotification(int type, String title, String body) {
        this.type = type;
        this.title = title;
        this.body = body;
    }

    /** The kind of notification, also its notification id. */
    public abstract int getType();

    /** Loads what the notification shows or opens; runs before the other two. */
    public void loadData(Context context) {
    }

    /** Tells the running app that the notification arrived. */
    public abstract void postEvent(Context context);

    public abstract PendingIntent createPendingIntent(Context context);
}
