/*
 * Shows a contact-detail fragment under a toolbar. The static factories build Intents whose extras
 * onCreate passes unchanged to the fragment as its arguments, plus an optional title extra that is
 * shown in the action bar. The fragment is added once under the tag "contact" and looked up by
 * that tag after recreation. Up navigation and back presses are routed through it.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.evleno.crm.fragments.ContactDetailFragment;

public class ContactDetailActivity extends ToolbarActivity {
    /**
     * Modifies and returns the given Intent so it can wrap a factory call; onCreate reads the
     * title back.
     */
    public static Intent withTitle(Intent intent, String title) {
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent createEditIntent(Context context, long contactId, boolean creating) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("edit_mode", creating);
        return intent;
    }

    public static Intent createIntentForType(Context context, int type) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra("contact_id", -1L);
        intent.putExtra("contact_type", type);
        return intent;
    }

    /**
     * Unlike the other factories, this one sets no contact_id, only type 2 together with the
     * account id and name.
     */
    public static Intent createCrmAccountIntent(Context context, String accountId, String accountName) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra("contact_type", 2);
        intent.putExtra("contact_crm_account_id", accountId);
        intent.putExtra("contact_crm_account_name", accountName);
        return intent;
    }

    private ContactDetailFragment detailFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skips all setup when the activity is already finishing after super.onCreate.
        if (isFinishing()) {
            return;
        }

        final String title = getIntent().getStringExtra("title");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }

        // On recreation the fragment manager restores the fragment by itself, so adding a new one
        // would stack a duplicate; only the reference is recovered, by tag.
        if (savedInstanceState == null) {
            detailFragment = new ContactDetailFragment();
            detailFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(com.evleno.R.id.fragment_content, detailFragment, "contact")
                    .commit();
        } else {
            detailFragment = (ContactDetailFragment) getSupportFragmentManager().findFragmentByTag("contact");
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation hands closing to the fragment instead of the default handling.
            detailFragment.closeScreen();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTransparentStatusBar();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs only when there is no fragment or when its isReady returns
        // false.
        final boolean isEditing = detailFragment != null && detailFragment.isReady();

        // The fragment may consume the back press itself.
        if (detailFragment == null || !isEditing) {
            super.onBackPressed();
        }
    }
}
