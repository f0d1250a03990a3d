/*
 * Opens the passcode screen when the passcode lock checkbox is clicked. It picks the intent action
 * and request code from the checkbox state and logs an analytics event before starting.
 */
package app.ui;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.evleno.passcode.intents.PasscodeIntent;

final class PasscodeClickListener implements Preference.OnPreferenceClickListener {

    private final GeneralSettingsFragment fragment;


    public PasscodeClickListener(final GeneralSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        final GeneralSettingsFragment fragment = this.fragment;

        final int requestCode;
        final int intentAction;

        // The preference must be a CheckBoxPreference, or this cast throws.
        if (((CheckBoxPreference) preference).isChecked()) {
            intentAction = 5;
            requestCode = 2;
        } else {
            intentAction = 3;
            requestCode = 1;
        }

        SpAnalytics.track("Presentation passcode lock");

        // The result comes back to the fragment's onActivityResult under the chosen request code,
        // which is what tells the two cases apart there.
        fragment.startActivityForResult(new PasscodeIntent(fragment.getActivity(), intentAction), requestCode);

        return true;
    }
}
