/*
 * Handles the login-options response for a CRM connection. It looks up the CRM entry among the
 * returned options and either opens that entry's login URL in the owning settings fragment or
 * shows an error toast.
 */
package app.ui;

import android.widget.Toast;

import com.evleno.R;
import com.evleno.login.model.LoginOption;

import java.util.List;

final class CrmLoginCallback implements Response.ResponseListener {
    private final GeneralSettingsFragment fragment;

    public CrmLoginCallback(GeneralSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(Object response) {
        GeneralSettingsFragment fragment = this.fragment;
        final List<LoginOption> responses = (List<LoginOption>) response;
        final LoginOption option = GeneralSettingsFragment.findCrmOption(responses);
        // When no CRM option is found, the user only sees the long error toast.
        if (option != null) {
            fragment.openLoginUrl(option.getLoginUrl());
        } else {
            Toast.makeText(fragment.getActivity(), R.string.crm_salesforce_connect_error, Toast.LENGTH_LONG).show();
        }
    }
}
