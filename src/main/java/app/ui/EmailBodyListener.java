/*
 * A single shared listener that tracks an analytics event on each change of the email-body
 * preference. It always returns true, so the new value is saved.
 */
package app.ui;

import android.preference.Preference;

@SuppressWarnings("all")
final class EmailBodyListener implements Preference.OnPreferenceChangeListener {
    public static final EmailBodyListener instance = new EmailBodyListener();

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        SpAnalytics.track("Sharing Email Body");
        return true;
    }
}
