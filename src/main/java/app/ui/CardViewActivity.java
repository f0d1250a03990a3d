/*
 * Shows the comments screen for the item named in its intent, with the intent's title in the
 * action bar.
 */
package app.ui;

import android.os.Bundle;

/**
 * Hosts the comments of an asset (CommentsFragment); its extras (title, asset_id,
 * notification_uri) become the fragment's arguments.
 */
public class CardViewActivity extends ToolbarActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent's onCreate may already have finished the activity; building the UI would then
        // be wasted.
        if (isFinishing()) {
            return;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        }

        // After recreation the fragment manager restores the "comments" fragment itself, so adding
        // it again would stack a duplicate.
        if (savedInstanceState == null) {
            CommentsFragment commentsFragment = new CommentsFragment();
            commentsFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(com.evleno.R.id.fragment_content, commentsFragment, "comments")
                    .commit();
        }
    }
}
