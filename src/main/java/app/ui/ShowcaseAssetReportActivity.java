/*
 * Shows one asset's report as a detail screen. Once the base activity is set up, it reads the
 * asset report model from the launching intent, titles the action bar with the asset's display
 * name, and places a detail fragment into the placeholder view. The home button simply finishes
 * the activity.
 */
package app.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.evleno.R;
import com.evleno.showcasereports.viewmodel.ShowcaseAssetReportViewModel;

public class ShowcaseAssetReportActivity extends ShowcaseReportActivity {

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

        // Setup is skipped when the activity is already finishing once the base onCreate returns.
        if(!activityFinishing)
        {
            ShowcaseAssetReportViewModel assetModel = (ShowcaseAssetReportViewModel)this.getIntent().getParcelableExtra("showcase_asset_report");
            String  assetName = assetModel.asset.getDisplayName();
            if(this.getSupportActionBar() != null) {
                this.getSupportActionBar().setTitle(assetName);
            }

            android.support.v4.app.Fragment detailFragment = new ShowcaseReportDetailFragment();
            // The fragment gets the full extras bundle, including the asset report under
            // "showcase_asset_report".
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
        // Only the action bar's home item is handled here. It finishes the activity rather than
        // navigating to a parent, and every other item goes to the base class.
        if(menuItem.getItemId() == android.R.id.home) {
            result = true;
        }
        else {
            result = false;
        }

        if(result) {
            finish();
            return true;
        }
        else {
            return super.onOptionsItemSelected(menuItem);
        }
    }
}
