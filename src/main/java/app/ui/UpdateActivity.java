/*
 * Opens the update screen after stopping personal-content upload and download work. It then hosts
 * one SyncFragment that runs the update and reports back through the LoadListener callbacks. The
 * static start methods pack an overwrite flag, a forced flag and an optional strategy id into the
 * launch intent, and onCreate copies them into the fragment's arguments. When the fragment calls
 * onSlideRequested, the user moves on to the intent's goto target or to HomeActivity. onFinish
 * sends the user to login or home depending on the outcome.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.evleno.R;
import com.evleno.activities.HomeActivity;
import com.evleno.login.activity.LoginActivity;
import com.evleno.personalcontent.service.PersonalChannelUploadJob;
import com.evleno.sync.fragments.SyncFragment;
import com.evleno.sync.updater.SyncStrategy;

public class UpdateActivity extends BaseActivity implements LoadListener {

    /** The fragment that performs the update */
    private SyncFragment syncFragment;
    /** Indicates if this is a mandatory update. */
    private boolean forcedUpdate;

    /**
     * Default launch: personal content may not be overwritten, and with no strategy the fragment
     * receives id -1.
     */
    public static final void start(Context context) {
        startWithStrategy(context, false, null);
    }

    public static final void startWithOverwrite(Context context) {
        startWithStrategy(context, true, null);
    }

    public static final void startWithStrategy(Context context, boolean overwrite, SyncStrategy strategy) {

        // The upload and download jobs are cancelled and PersonalContentControl is reset, then recreated, before
        // the update screen opens. Reset must come first so getInstance builds a new instance.
        PersonalChannelUploadJob.cancelJob();
        DownloadService.cancelDownloads();
        PersonalContentControl.resetInstance();
        PersonalContentControl.getInstance();

        Intent intent = new Intent(context, UpdateActivity.class);
        // NEW_TASK lets a non-activity context start this screen, and CLEAR_TASK drops the
        // existing back stack so this activity becomes the root of the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Always true here, so every launch through these methods is read back as a forced update
        // in onCreate.
        intent.putExtra("request_update_home", true);
        intent.putExtra("can_overwrite_personal_content", overwrite);
        intent.putExtra("can_overwrite_personal_content", overwrite);

        // Without a strategy the extra is absent, and onCreate falls back to -1.
        if (strategy != null) {
            intent.putExtra("custom_sync_strategy", strategy.id);
        }

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Not logged in now, restart the login activity.
        if (!SessionManager.getInstance().isLoggedIn()) {
            this.startActivity(new Intent(this, LoginActivity.class));
            this.finish();
            return;
        }

        // Phones are locked to portrait
        if (getResources().getConfiguration().smallestScreenWidthDp < 600) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_update);

        forcedUpdate = getIntent().getBooleanExtra("request_update_home", false);
        boolean overwrite = getIntent().getBooleanExtra("can_overwrite_personal_content", false);

        int customSyncStrategy = getIntent().getIntExtra("custom_sync_strategy", -1);

        // Finds the fragment if it exists
        syncFragment = (SyncFragment) getSupportFragmentManager().findFragmentByTag("update");

        // The fragment manager restores the tagged fragment after recreation, so arguments are
        // built and a fragment is added only when none exists yet.
        if (syncFragment == null) {

            Bundle extras = new Bundle();
            extras.putBoolean("can_overwrite_personal_content", overwrite);
            extras.putBoolean("param_forced_content_update", forcedUpdate);
            extras.putInt("custom_sync_strategy", customSyncStrategy);

            syncFragment = new SyncFragment();
            syncFragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction().replace(R.id.wrapper_update, syncFragment, "update").commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpAnalytics.screen(6);
    }

    @Override
    public final void onSlideRequested() {
        // A skip is tracked only when the update was optional.
        if (!forcedUpdate) {
            DeviceEventTracker.getInstance().trackSkip();
        }

        // The start methods in this class never put a goto extra, so launches made through them
        // land on HomeActivity.
        Intent nextActivity = getIntent().getParcelableExtra("goto");

        if (nextActivity == null) {
            this.startActivity(new Intent(this, HomeActivity.class));
        } else {
            this.startActivity(nextActivity);
        }

        this.finish();
    }

    @Override
    public final void onFinish(boolean success) {
        // Success, or any outcome of an optional update, ends the session and returns to login. A
        // failed forced update goes to HomeActivity instead.
        if (success || !forcedUpdate) {
            DeviceEventTracker.getInstance().trackUpdate();
            SessionManager.logout(this);
            this.startActivity(new Intent(this, LoginActivity.class));
        } else {
            this.startActivity(new Intent(this, HomeActivity.class));
        }

        this.finish();
    }

    @Override
    protected final boolean isBackNavigationAllowed() {
        // Back is blocked, so this screen ends through onSlideRequested or onFinish.
        return false;
    }
}
