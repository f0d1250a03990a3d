/*
 * Base screen for a showcase report that arrives as the "showcase_report" intent extra. onCreate
 * closes the screen at once when the extra is missing; otherwise it inflates the layout chosen by
 * the subclass, sets up the toolbar and finds the app bar.
 */
package app.ui;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;

import com.evleno.R;
import com.evleno.showcasereports.model.ShowcaseReport;

public abstract class ShowcaseReportActivity extends AuthenticatedActivity implements AppBarProvider {

    private AppBarLayout appBar;

    ShowcaseReport report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        report = getIntent().getParcelableExtra("showcase_report");
        if (report == null) {
            // Returning here skips setContentView, so appBar stays null and getAppBar returns
            // null.
            finish();
            return;
        }

        setContentView(onSlideRequested());
        setupToolbar();

        appBar = (AppBarLayout) findViewById(R.id.appbar);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The menu, which shows the report's state, is rebuilt on every resume.
        supportInvalidateOptionsMenu();
    }

    /**
     * Subclasses return the layout resource id that onCreate passes to setContentView.
     */
    protected abstract int onSlideRequested();

    @Override
    public final AppBarLayout getAppBar() {
        return appBar;
    }
}
