/*
 * Preference change listener that rejects every change by returning false, so the stored value
 * stays as it was; INSTANCE offers a shared one.
 */
package app.ui;

import android.preference.Preference;

final class NoOpPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

    public static final NoOpPreferenceChangeListener INSTANCE = new NoOpPreferenceChangeListener();

    public NoOpPreferenceChangeListener() {
    }

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        return false;
    }
}
