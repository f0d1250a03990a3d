/*
 * Copies each boolean change of the send-to-self checkbox into the account settings reached
 * through the fragment; onCreate loads the checkbox from those same settings. Returning true lets
 * the preference save the value as well.
 */
package app.ui;

import android.preference.Preference;

@SuppressWarnings("all")
final class SendToSelfListener implements Preference.OnPreferenceChangeListener {
    private final GeneralSettingsFragment fragment;

    public SendToSelfListener(GeneralSettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        if (newValue instanceof Boolean) {
            fragment.announcementCall.getSettings().setSendToSelf(((Boolean) newValue).booleanValue());
        }
        return true;
    }
}
