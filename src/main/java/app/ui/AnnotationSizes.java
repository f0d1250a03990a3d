package app.ui;

import android.content.Context;

import com.evleno.announcements.api.GetAnnouncementApiCall;

/**
 * The stroke or text size last chosen for an annotation type (1 pen, 2 highlighter, 3 text).
 */
public final class AnnotationSizes {
    private AnnotationSizes() {
    }

    public static float forType(Context context, int type) {
        return new GetAnnouncementApiCall.SettingsStore(context, SessionManager.getSession()).getAnnotationSettings().getAnnotationSize(type);
    }
}
