/*
 * Hosts a single contact list as a child fragment tagged "list". When isCrmAvailable() is true it
 * uses ContactsFragment, otherwise CrmContactsFragment. The instance is retained, the child is
 * added only on first creation, and each resume checks availability again and replaces the child
 * if the required type has changed. A selected contact goes to the parent fragment if that parent
 * implements ContactSelectionListener, and is otherwise opened in ContactDetailActivity.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evleno.R;
import com.evleno.crm.model.CrmSimpleContact;

/**
 * Dialog that hosts the CRM contact list.
 *
 */
public final class CrmContactsDialogFragment extends TrackedFragment implements ContactSelectionListener {

    private CrmContactsBaseFragment fragment;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fragment field across configuration changes.
        setRetainInstance(true);

        // After recreation, the child fragment manager may already hold the list under the "list"
        // tag, so that instance is reused instead of creating a second one.
        this.fragment = (CrmContactsBaseFragment) getChildFragmentManager().findFragmentByTag("list");
        if (this.fragment == null) {
            if (CrmConfig.isCrmAvailable()) {
                this.fragment = new ContactsFragment();
            } else {
                this.fragment = new CrmContactsFragment();
            }
        }

        // No title, wide dialog theme
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Evleno_Theme_Dialog_Wide);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crm_contacts, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // On restore the child fragment manager brings back the committed child itself, so adding
        // it again would stack a duplicate.
        if (savedInstanceState == null) {
            // Only create the fragment the first time
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.placeholder_contacts, this.fragment, "list")
                    .addToBackStack("list")
                    .commit();
        }

        // Remove padding
        if (isTablet() && root instanceof ViewGroup) {
            root.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.fragment != null) {
            CrmContactsBaseFragment fragment;
            if (CrmConfig.isCrmAvailable()) {
                fragment = new ContactsFragment();
            } else {
                fragment = new CrmContactsFragment();
            }
            // The fresh instance only serves to pick the required class; it is dropped when it
            // matches the current child's class.
            if (!fragment.getClass().equals(this.fragment.getClass())) {
                this.fragment = fragment;

                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.placeholder_contacts, this.fragment, "list")
                        .addToBackStack("list")
                        .commit();
            }
        }
        SpAnalytics.screen(0);
    }

    private boolean isTablet() {
        // Tablets are screens whose smallest width is at least 600dp.
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    @Override
    public void onContactSelected(CrmSimpleContact contact) {
        // send to embedding fragment, or open activity
        Fragment fragmentRef = getParentFragment();
        if (fragmentRef != null && fragmentRef instanceof ContactSelectionListener) {
            ((ContactSelectionListener) fragmentRef).onContactSelected(contact);
            // On tablets the dialog closes after handing the contact over; on smaller screens it
            // stays open.
            if (isTablet()) {
                dismiss();
            }
        } else {
            final Intent intent = ContactDetailActivity.createEditIntent(getActivity(), contact.getId(), false);
            String firstName = contact.getFirstName();
            String lastName = contact.getLastName();
            String email = contact.getEmail();
            String fullName = DisplayNames.join(firstName, lastName);
            // The joined first and last name becomes the title; when that is empty, the email is
            // used.
            ContactDetailActivity.withTitle(intent, TextUtils.isEmpty(fullName) ? email : fullName);
            getActivity().startActivity(intent);
        }
    }
}
