package app.ui;

import android.content.SharedPreferences;
import android.graphics.PointF;

/**
 * Per-user app state that has no settings screen: settings version, passcode attempts, badge
 * counts, the collections change set, the last share theme and the hamburger position.
 */
public final class AppStatePreferences extends BasePreferences<AppStatePreferences> {
    public AppStatePreferences(SharedPreferences preferences) {
        super(preferences);
    }

    public int getSettingsVersion() {
        return getInt("settings_version", 0);
    }

    public void setSettingsVersion(int version) {
        putInt2("settings_version", version);
    }

    public int getFailedAttempts() {
        return getInt("failed_passcode_attempts", 0);
    }

    public void setFailedAttempts(int attempts) {
        putInt2("failed_passcode_attempts", attempts);
    }

    /**
     * A new or removed passcode starts the failed attempts over.
     */
    public void onPasscodeChanged() {
        removeKey("failed_passcode_attempts");
    }

    /**
     * (0, 0), the top left corner, until a position was stored.
     */
    public PointF getHamburgerPosition() {
        return new PointF(preferences.getFloat("hamburger_x", 0f), preferences.getFloat("hamburger_y", 0f));
    }

    public AppStatePreferences setHamburgerPosition(PointF position) {
        edit().putFloat("hamburger_x", position.x).putFloat("hamburger_y", position.y).apply();
        return this;
    }

    public int getAnnouncementsUnreadCount() {
        return getInt("announcements_unread_count", 0);
    }

    public void setAnnouncementsUnreadCount(int count) {
        putInt2("announcements_unread_count", count);
    }

    public int getUnreadBadgeApp() {
        return getInt("unread_badge_app", 0);
    }

    public void setUnreadBadgeApp(int count) {
        putInt2("unread_badge_app", count);
    }

    public int getUnreadBadgeShowcases() {
        return getInt("unread_badge_showcases", 0);
    }

    public void setUnreadBadgeShowcases(int count) {
        putInt2("unread_badge_showcases", count);
    }

    public int getCollectionsChangesetLocalVersion() {
        return getInt("collections_changeset_version", 0);
    }

    public void setChangeSetVersion(int version) {
        putInt2("collections_changeset_version", version);
    }

    public boolean isCollectionChangesetFullReloadRequired() {
        return getBoolean("collections_changeset_full_reload", false);
    }

    public void requestCollectionChangesetFullReload() {
        putBoolean2("collections_changeset_full_reload", true);
    }

    /**
     * Forgets the collections change set, so the next sync starts from version 0 without a
     * pending full reload.
     */
    public void reset() {
        removeKey("collections_changeset_version");
        removeKey("collections_changeset_full_reload");
    }

    public String getShowcaseLastUsedTheme() {
        return getString("showcase_last_used_theme", null);
    }

    public void setThemeId(String themeId) {
        putString2("showcase_last_used_theme", themeId);
    }
}
