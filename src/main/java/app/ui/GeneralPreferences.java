package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings file, the one the settings screen edits: sharing, notification and slideshow
 * options.
 */
public final class GeneralPreferences extends BasePreferences<GeneralPreferences> {
    public GeneralPreferences(Context context, SharedPreferences preferences) {
        super(preferences);
    }

    /**
     * Semicolon-separated BCC addresses for shared showcases.
     */
    public String getEmailCrmAddresses() {
        return getString("sharing_bcc_addresses", "");
    }

    public void setEmailCrmAddresses(String addresses) {
        putString2("sharing_bcc_addresses", addresses);
    }

    /**
     * The text that a new share email starts with.
     */
    public String getDraftBody() {
        return getString("sharing_emailbody", "");
    }

    public void setEmailSignature(String signature) {
        putString2("sharing_emailbody", signature);
    }

    public boolean isSendToSelf() {
        return getBoolean("sharing_send_to_self", false);
    }

    public void setSendToSelf(boolean sendToSelf) {
        putBoolean2("sharing_send_to_self", sendToSelf);
    }

    public boolean areShowcaseNotificationsViewed() {
        return getBoolean("sharing_notifications_viewed", true);
    }

    public boolean areShowcaseNotificationsReshared() {
        return getBoolean("sharing_notifications_reshared", true);
    }

    public void setPasscodeLogout(boolean logout) {
        putBoolean2("passcode_logout", logout);
    }

    public int getSlideshowStyle() {
        return getInt("slideshow_style", 0);
    }

    /**
     * Seconds between slides.
     */
    public int getSlideshowDelay() {
        return getInt("slideshow_delay", 5);
    }
}
