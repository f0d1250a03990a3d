package app.ui;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/** Root of the app's activities: the toolbar's up (home) item goes back where the screen allows it. */
public abstract class ActivityBase extends AppCompatActivity {
    /** Screens that may be left with the up item override this with true. */
    protected boolean isBackNavigationAllowed() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isBackNavigationAllowed()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
