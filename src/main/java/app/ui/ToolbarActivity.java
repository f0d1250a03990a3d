package app.ui;

import android.os.Bundle;

import com.evleno.R;

/**
 * Base of the signed-in screens that show one fragment in R.id.fragment_content under a toolbar
 * (R.layout.activity_toolbar, whose @id/root also takes the asset screen's scrubber). When the
 * user is logged out, AuthenticatedActivity has already finished the screen and no
 * content view is set.
 */
public abstract class ToolbarActivity extends AuthenticatedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            setContentView(R.layout.activity_toolbar);
            setupToolbar();
        }
    }
}
