/*
 * When the change-passcode item is clicked, starts the passcode screen through PasscodeIntent with
 * 2 as its argument. Returning true marks the click as handled.
 */
package app.ui;

import android.preference.Preference;

import com.evleno.passcode.intents.PasscodeIntent;

@SuppressWarnings("all")
final class PasscodeChangeClickListener implements Preference.OnPreferenceClickListener {
    private final GeneralSettingsFragment fragment;

    public PasscodeChangeClickListener(GeneralSettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        fragment.startActivity(new PasscodeIntent(fragment.getActivity(), 2));
        return true;
    }
}
