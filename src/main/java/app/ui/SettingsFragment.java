/*
 * Base for settings screens. It creates the announcement settings store from the current session
 * when the fragment is created, and tints the dialog of any dialog preference after a click.
 */
package app.ui;

import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.dialogs.EvlenoDialogTinter;

public abstract class SettingsFragment extends PreferenceFragment {

    /**
     * Null until onCreate runs; listeners such as the download-all one read it.
     */
    GetAnnouncementApiCall.SettingsStore announcementCall;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        announcementCall = new GetAnnouncementApiCall.SettingsStore(getActivity(), SessionManager.getSession());
    }

    @Override
    public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference) {
        // Default handling runs first, and its result is returned unchanged.
        final boolean result = super.onPreferenceTreeClick(preferenceScreen, preference);

        if (preference instanceof DialogPreference) {
            EvlenoDialogTinter.tintDialog(((DialogPreference) preference).getDialog(), 0);
        }

        return result;
    }
}
