/*
 * Shows the detail of a single share report. It reads the share report from the launching intent,
 * finishing at once if none is present, titles the action bar with its location, and places a
 * detail fragment that receives every intent extra. Up navigation returns to the tabbed report
 * screen for the same report.
 */
package app.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.evleno.R;
import com.evleno.showcasereports.model.ShowcaseShareReport;

public class ShowcaseShareReportActivity extends ShowcaseReportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean activityFinishing;
        if(isFinishing()) {
            activityFinishing = true;
        }
        else {
            activityFinishing = false;
        }

        if(!activityFinishing) {
            // A missing share report ends the activity before any view is touched.
            ShowcaseShareReport shareReport = (ShowcaseShareReport)this.getIntent().getParcelableExtra("showcase_share_report");
            if(shareReport == null) {
                finish();
                return;
            }

            String city = shareReport.city;
            String ipAddress = shareReport.ipAddress;
            String referrer = shareReport.referrer;
            // The title joins city and IP address. When that join is empty, the referrer becomes
            // the title.
            String location = DisplayNames.join(city, ipAddress);
            if(TextUtils.isEmpty(location)) {
                location = referrer;
            }

            if(this.getSupportActionBar() != null) {
                this.getSupportActionBar().setTitle(location);
            }

            android.support.v4.app.Fragment detailFragment = new ShowcaseDetailFragment();
            detailFragment.setArguments(this.getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.placeholder, detailFragment)
                    .commit();
        }
    }

    @Override
    protected final int onSlideRequested() {
        return R.layout.activity_showcase_report_detail;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;

        if(menuItem.getItemId() == android.R.id.home) {
            result = true;
        }
        else {
            result = false;
        }

        boolean googleAPI18Above;

        if(result) {
            // The parent screen reads the report under "showcase_report", so it is passed along.
            // navigateUpTo exists only from JELLY_BEAN; older versions clear the activities above
            // the parent, start it and finish.
            Intent newIntent = new Intent(this, ShowcaseReportActivity2.class);
            newIntent.putExtra("showcase_report", report);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                googleAPI18Above = true;
            }
            else {
                googleAPI18Above = false;
            }

            if(googleAPI18Above) {
                navigateUpTo(newIntent);
            } else {
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
                finish();
            }

            return true;
        }
        else {
            return super.onOptionsItemSelected(menuItem);
        }
    }
}
