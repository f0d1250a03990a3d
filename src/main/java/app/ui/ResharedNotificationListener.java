/*
 * A single shared listener that tracks toggles of the reshare notification setting, sending the
 * new boolean as the "Reshares content" property. Non-boolean values are not tracked, and true is
 * always returned so the value is saved.
 */
package app.ui;

import android.preference.Preference;

import com.segment.analytics.Properties;

@SuppressWarnings("all")
final class ResharedNotificationListener implements Preference.OnPreferenceChangeListener {
    public static final ResharedNotificationListener instance = new ResharedNotificationListener();

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        if (newValue instanceof Boolean) {
            boolean who = (Boolean) newValue;
            Properties properties = new Properties(1);
            properties.put("Reshares content", who);
            SpAnalytics.track("Sharing notification reshares content", properties);
        }
        return true;
    }
}
