/*
 * Gives a Context holder typed by GetAnnouncementApiCall.SettingsStore; the constructor only
 * stores the context through AppContextHolder.
 */
package app.ui;

import android.content.Context;

import com.evleno.announcements.api.GetAnnouncementApiCall;

public final class AnnouncementApiHolder extends AppContextHolder<GetAnnouncementApiCall.SettingsStore> {
    public AnnouncementApiHolder(Context context) {
        super(context);
    }
}
