/*
 * A single shared listener that tracks toggles of the viewed-content notification setting, sending
 * the new boolean as the "Views shared content" property. Non-boolean values are not tracked, and
 * true is always returned so the value is saved.
 */
package app.ui;

import android.preference.Preference;

import com.segment.analytics.Properties;

@SuppressWarnings("all")
final class ViewedNotificationListener implements Preference.OnPreferenceChangeListener {
    public static final ViewedNotificationListener instance = new ViewedNotificationListener();

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        if (newValue instanceof Boolean) {
            boolean who = (Boolean) newValue;
            Properties properties = new Properties(1);
            properties.put("Views shared content", who);
            SpAnalytics.track("Sharing notification views shared content", properties);
        }
        return true;
    }
}
