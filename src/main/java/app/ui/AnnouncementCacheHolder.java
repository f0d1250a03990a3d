/*
 * A SettingsStore-typed AppContextHolder, shaped like the API holder, whose constructor just keeps
 * the given context.
 */
package app.ui;

import android.content.Context;

import com.evleno.announcements.api.GetAnnouncementApiCall;

public final class AnnouncementCacheHolder extends AppContextHolder<GetAnnouncementApiCall.SettingsStore> {
    public AnnouncementCacheHolder(Context context) {
        super(context);
    }
}
