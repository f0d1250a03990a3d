/*
 * Confirms a CRM disconnect: on the positive button it clears the Salesforce auth info held by the
 * fragment's preference, if that preference exists.
 */
package app.ui;

import android.content.DialogInterface;

@SuppressWarnings("all")
final class DisconnectConfirmListener extends ThumbnailIcons {
    private GeneralSettingsFragment fragment;

    DisconnectConfirmListener(GeneralSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPositiveClick(DialogInterface dialogInterface) {
        if (this.fragment.salesforcePreference != null) {
            this.fragment.salesforcePreference.resetAuthInfo();
        }
        return true;
    }
}
