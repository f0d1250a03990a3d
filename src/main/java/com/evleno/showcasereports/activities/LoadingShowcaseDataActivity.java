/*
 * Shows a progress screen while a showcase report loads. It then opens the report screen, or shows
 * a no-visitors or connection-error message with an OK button that finishes the activity. Loading
 * runs in a retained DataFragment that has no view. If only a share id is given, the fragment
 * first asks for the showcase id and then requests the report. The activity attaches itself to the
 * fragment in onCreate and detaches in onDestroy. attach replays any finished outcome, so a result
 * that arrives while no activity is attached, as across a rotation, is still shown.
 */
package com.evleno.showcasereports.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evleno.R;
import com.evleno.activities.HomeActivity;
import com.evleno.enums.SPMenuItem;
import com.evleno.showcasereports.model.ShowcaseReport;
import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;

import app.ui.AppHelper;
import app.ui.PlainActivity;
import app.ui.BaseCallback;
import app.ui.CatalogReportTask;
import app.ui.KioskSettings;
import app.ui.NetworkHelper;
import app.ui.V3ApiClient;
import app.ui.ShareCatalogIdTask;
import app.ui.ShowcaseReportActivity2;
import app.ui.ViewUtils;

public class LoadingShowcaseDataActivity extends PlainActivity {

    @BindView(R.id.message)
    TextView message;
    @BindView(R.id.progressbar)
    ProgressBar progressBar;
    @BindView(R.id.buttonPanel)
    View buttonPanel;

    private DataFragment dataFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Secure the window when the value is set
        if (!TextUtils.isEmpty(KioskSettings.getInstance(this).passcodeHash)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        AppHelper.trackNotificationClick(getIntent());

        setContentView(com.evleno.R.layout.activity_load_showcase_data);
        ButterKnife.bind(this);

        // Looking the fragment up by tag reuses the retained instance after a configuration
        // change, so no second load starts; only a fresh start creates one.
        dataFragment = (DataFragment) getSupportFragmentManager().findFragmentByTag("data");
        if (dataFragment == null) {
            dataFragment = new DataFragment();
            Bundle bundle = new Bundle();
            // The fragment gets a copy of all intent extras, which is where it reads the showcase
            // ids from.
            bundle.putAll(getIntent().getExtras());
            dataFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(dataFragment, "data").commit();
        }

        // Attaching after the views are bound lets a fragment that has already finished replay its
        // outcome onto this activity at once.
        dataFragment.attach(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops the retained fragment from calling into a destroyed activity; outcomes
        // that arrive in the meantime are only stored.
        dataFragment.attach(null);
    }

    @OnClick
    public void onClickOk() {
        finish();
    }

    // Loads the showcase data and hands the result to the attached activity.
    public static final class DataFragment extends Fragment {
        /**
         * The currently attached activity, or null between onDestroy and the next attach; every
         * callback and attach check it before touching the UI.
         */
        LoadingShowcaseDataActivity activity;
        /**
         * A finished load with a null report replays on attach as "no visitors", unless failed
         * records that it ended in a connection error.
         */
        boolean done;
        boolean failed;
        ShowcaseReport report;
        private String showcaseId;
        private String shareShowcaseId;

        /**
         * Handles the share-id lookup: a non-empty showcase id chains into loadReport, an empty
         * one ends the load as no visitors, and an error ends it as failed.
         */
        private BaseCallback<String> showcaseIdCallback = new BaseCallback<String>() {
            @Override
            public final void onResponse(String showcase) {
                if (!TextUtils.isEmpty(showcase)) {
                    loadReport(showcase);
                } else {
                    done = true;
                    report = null;
                    if (activity != null) {
                        activity.showNoVisitors();
                    }
                }
            }

            @Override
            public final void onError(VolleyError e) {
                done = true;
                report = null;
                failed = true;
                if (activity != null) {
                    activity.showConnectionError();
                }
            }
        };

        /**
         * Handles the report request: a report goes to deliverReport, a null body ends the load as
         * no visitors, and an error ends it as failed.
         */
        private BaseCallback<ShowcaseReport> reportCallback = new BaseCallback<ShowcaseReport>() {
            @Override
            public final void onResponse(ShowcaseReport s) {
                if (s != null) {
                    deliverReport(s);
                } else {
                    done = true;
                    report = null;
                    if (activity != null) {
                        activity.showNoVisitors();
                    }
                }
            }

            @Override
            public final void onError(VolleyError e) {
                done = true;
                report = null;
                failed = true;
                if (activity != null) {
                    activity.showConnectionError();
                }
            }
        };

        // Reads the showcase ids and starts loading, also after a restore.
        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Retaining keeps this instance, its state and its pending callbacks across activity
            // recreation, which is why the activity finds it by tag.
            setRetainInstance(true);
            done = false;

            Bundle args = getArguments();
            // Either id may be absent; an empty showcaseId selects the lookup path, which uses the
            // share id.
            showcaseId = args.getString("showcase_evleno_id");
            shareShowcaseId = args.getString("showcase_share_evleno_id");

            // Requests start whenever this instance has not finished a load, including after a
            // restore.
            if (!done) {
                done = false;
                if (TextUtils.isEmpty(showcaseId)) {
                    // Two-step path: resolve the showcase id from the share id, after which
                    // showcaseIdCallback calls loadReport with it.
                    Request request = new ShareCatalogIdTask(shareShowcaseId);
                    request.errorListener = showcaseIdCallback;
                    request.responseListener = showcaseIdCallback;
                    V3ApiClient client = V3ApiClient.getInstance();
                    request.requestCode = 0;
                    client.requestQueue.add(request);
                } else {
                    loadReport(showcaseId);
                }
            }
        }

        final void loadReport(String showcaseId) {
            Request request = new CatalogReportTask(showcaseId);
            request.errorListener = reportCallback;
            request.responseListener = reportCallback;
            V3ApiClient client = V3ApiClient.getInstance();
            request.requestCode = 0;
            client.requestQueue.add(request);
        }

        /**
         * Replays the stored outcome in priority order: failure first, then a missing report as no
         * visitors, then a report through deliverReport, which opens the share screen for the
         * newly attached activity. A load that has not finished simply waits for its callback.
         */
        public final void attach(LoadingShowcaseDataActivity activity) {
            this.activity = activity;
            if (done) {
                if (failed) {
                    if (this.activity != null) {
                        this.activity.showConnectionError();
                    }
                } else if (report == null) {
                    done = true;
                    this.report = null;
                    if (this.activity != null) {
                        this.activity.showNoVisitors();
                    }
                } else {
                    deliverReport(report);
                }
            }

        }

        /**
         * Stores the report before notifying, so an activity attached later still receives it
         * through attach; the share id travels with it to the report screen.
         */
        final void deliverReport(ShowcaseReport report) {
            done = true;
            this.report = report;
            if (activity != null) {
                activity.openShareScreen(this.report, shareShowcaseId);
            }
        }
    }

    /**
     * Creates the shared NetworkHelper on first use, then picks the message by connectivity:
     * offline shows no-connection, otherwise a generic load failure.
     */
    private void showConnectionError() {
        if (NetworkHelper.instance == null) {
            NetworkHelper.instance = new NetworkHelper(this);
        }
        if (!NetworkHelper.instance.isOnline()) {
            message.setText(com.evleno.R.string.error_no_connection);
        } else {
            message.setText(com.evleno.R.string.error_could_not_load_data);
        }
        // Hides the spinner and reveals the message and the button panel, replacing the loading
        // state.
        ViewUtils.setVisibilityAll(View.GONE, progressBar);
        ViewUtils.setVisibilityAll(View.VISIBLE, message, buttonPanel);
    }

    public final void showNoVisitors() {
        message.setText(com.evleno.R.string.no_visitors);
        ViewUtils.setVisibilityAll(View.GONE, progressBar);
        ViewUtils.setVisibilityAll(View.VISIBLE, message, buttonPanel);
    }

    public final void openShareScreen(ShowcaseReport report, String shareShowcaseId) {
        // Builds a back stack with the home screen, opened on the Share menu item's URI, beneath
        // the report screen, so leaving the report lands on Share; this loading screen finishes.
        Intent upIntent = new Intent(this, HomeActivity.class);
        upIntent.setData(SPMenuItem.Share.navUri);
        Intent showcaseIntent = ShowcaseReportActivity2.createIntent(this, report);
        if (!TextUtils.isEmpty(shareShowcaseId)) {
            // The share id is passed on under the key share_evleno_id, which differs from the key
            // read from this activity's own extras.
            showcaseIntent.putExtra("share_evleno_id", shareShowcaseId);
        }
        TaskStackBuilder.create(this).addNextIntent(upIntent).addNextIntent(showcaseIntent).startActivities();
        finish();
    }
}
