/*
 * Routes each start of the app to a screen: a deep link goes to the DeeplinkPresenter, and
 * otherwise the user goes to home, update or login depending on the session and the sync flags.
 * onResume fetches the app restrictions. On API 21 and up it may wait for a restrictions-changed
 * broadcast before calling handleLaunchIntent. That method may enter lock task mode, then passes
 * the intent to the presenter and falls back to routeToHomeOrLogin when the presenter does not
 * handle it. The presenter calls back into the ContentView methods here, which open activities or
 * show dialogs whose buttons call further view methods. The receiver registered in onResume is
 * unregistered in onPause.
 */
package com.evleno.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.evleno.R;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.announcements.intents.AnnouncementDetailIntent;
import com.evleno.deeplink.DeeplinkPresenter;
import com.evleno.login.activity.LoginActivity;

import app.ui.AddAccountActivity;
import app.ui.BasePresenterActivity;
import app.ui.ConfirmDialog;
import app.ui.ContentView;
import app.ui.DialogCallbacks;
import app.ui.DialogConfig;
import app.ui.SyncRunningFlag;
import app.ui.PlaceholderUtils;
import app.ui.PresenterContract;
import app.ui.Preconditions;
import app.ui.RestrictionsProvider;
import app.ui.RestrictionsSource;
import app.ui.SessionManager;
import app.ui.SessionSource;
import app.ui.SyncPrefs;
import app.ui.TextHelper;
import app.ui.ThumbnailIcons;
import app.ui.UpdateActivity;
import app.ui.WarningDialog;
import app.ui.DeviceEventTracker;

public final class LaunchActivity extends BasePresenterActivity implements ContentView {
    /**
     * Set to this in onCreate; hideProgress and openLogin throw an uninitialized-property
     * exception if they run before that.
     */
    private Activity activity;
    /**
     * Non-null only from the point onResume registers it, while restrictions block the launch,
     * until onPause unregisters and clears it.
     */
    private BroadcastReceiver restrictionsReceiver;
    /**
     * Fetched again on every onResume; on API 21 and up, a null value makes onResume and
     * handleLaunchIntent throw.
     */
    private RestrictionsSource restrictions;

    @Override
    public final PresenterContract createPresenter() {
        SessionSource session = SessionManager.getSession();
        Preconditions.checkExpressionValueIsNotNull(session, "SPSession.get()");
        return new DeeplinkPresenter(this, session);
    }

    @Override
    public final void hideProgress() {
        Activity activity = this.activity;
        if (activity == null) Preconditions.throwUninitializedPropertyAccessException("mActivity");
        startActivity(new Intent(activity, HomeActivity.class));
        finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must run before any callback that reads activity, which otherwise throws.
        activity = this;

        // A MAIN launcher start that is not the task root only finishes this extra instance
        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
            Intent intent = getIntent();
            Preconditions.checkExpressionValueIsNotNull(intent, "this.intent");
            if (intent.getAction() != null) {
                Intent launchIntent = getIntent();
                Preconditions.checkExpressionValueIsNotNull(launchIntent, "this.intent");
                if (Preconditions.areEqual(launchIntent.getAction(), Intent.ACTION_MAIN)) {
                    Crashlytics.log("The app was started from the launcher, but was not the root. Finished the LaunchActivity.");
                    finish();
                }
            }
        }
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        // Replaces the stored intent before handling it, so that later getIntent calls in
        // routeToHomeOrLogin, or in handleLaunchIntent on the next resume, read the new intent;
        // the presenter's boolean result is not used here.
        Preconditions.checkParameterIsNotNull(intent, "intent");
        super.onNewIntent(intent);
        setIntent(intent);
        PresenterContract presenterContract = presenter;
        if (presenterContract == null) {
            Preconditions.throwUninitializedPropertyAccessException("mPresenter");
        }
        // The cast relies on createPresenter having supplied a DeeplinkPresenter.
        DeeplinkPresenter deeplinkPresenter = (DeeplinkPresenter) presenterContract;
        if (deeplinkPresenter != null) {
            deeplinkPresenter.handleIntent(intent);
        }
    }

    @Override
    public final void showTitledMessage(final String newOrganisation, String oldOrganisation) {
        Preconditions.checkParameterIsNotNull(newOrganisation, "newOrganisation");
        Preconditions.checkParameterIsNotNull(oldOrganisation, "oldOrganisation");
        String title = getString(R.string.switch_organisation);
        Preconditions.checkExpressionValueIsNotNull(title, "getString(title)");
        String replacePlaceholder = PlaceholderUtils.replacePlaceholder(title, "{name}", newOrganisation);
        String message = getString(R.string.switch_organisation_message);
        Preconditions.checkExpressionValueIsNotNull(message, "getString(message)");
        String messageText = PlaceholderUtils.replacePlaceholder(PlaceholderUtils.replacePlaceholder(message, "{currentOrganisation}", oldOrganisation), "{newOrganisation}", newOrganisation);
        // DialogConfig supplies the host activity and theme resource that the dialog is built
        // with.
        DialogConfig dialogConfig = new DialogConfig(this);
        Activity dialogActivity = dialogConfig.activity;
        int theme = dialogConfig.themeRes;
        new ConfirmDialog(dialogActivity, theme).setTitleText(replacePlaceholder)
                .clearMessage().setMessageText(messageText).setPositiveButton(R.string.menu_signout).setNegativeButton(R.string.cancel)
                .setListener((DialogCallbacks) new ThumbnailIcons() {
            @Override
            public final boolean onPositiveClick(DialogInterface dialog) {
                Preconditions.checkParameterIsNotNull(dialog, "dialog");
                PresenterContract presenterContract = LaunchActivity.this.presenter;
                if (presenterContract == null) {
                    Preconditions.throwUninitializedPropertyAccessException("mPresenter");
                }
                DeeplinkPresenter deeplinkPresenter = (DeeplinkPresenter) presenterContract;
                if (deeplinkPresenter != null) {
                    deeplinkPresenter.getView().showProgress();
                    deeplinkPresenter.getView().showToast(newOrganisation);
                }
                return true;
            }

            @Override
            public final boolean onNegativeClick(DialogInterface dialog) {
                PresenterContract presenterContract = LaunchActivity.this.presenter;
                if (presenterContract == null) {
                    Preconditions.throwUninitializedPropertyAccessException("mPresenter");
                }
                DeeplinkPresenter deeplinkPresenter = (DeeplinkPresenter) presenterContract;
                if (deeplinkPresenter != null) {
                    deeplinkPresenter.getView().hideProgress();
                }
                return true;
            }
        }).create();
    }

    @Override
    public final void openLogin() {
        Activity activity = this.activity;
        if (activity == null) Preconditions.throwUninitializedPropertyAccessException("mActivity");
        startActivity(new Intent(activity, LoginActivity.class));
    }

    @Override
    public final void finishView() {
        routeToHomeOrLogin();
    }

    @Override
    public final void showDialog(String announcementId, String assetId) {
        Preconditions.checkParameterIsNotNull(announcementId, "announcementId");
        Preconditions.checkParameterIsNotNull(assetId, "assetId");
        startActivity(new AnnouncementDetailIntent(this, announcementId, assetId));
        finish();
    }

    @Override
    public final void openLink(String announcementId) {
        Preconditions.checkParameterIsNotNull(announcementId, "announcementId");
        AnnouncementDetailIntent announcementDetailIntent = new AnnouncementDetailIntent(this, announcementId, null);
        announcementDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(announcementDetailIntent);
        finish();
    }

    @Override
    public final void showProgress() {
        DeviceEventTracker.getInstance().clear();
        SessionManager.logout(this);
    }

    @Override
    public final void showToast(String email) {
        Intent newIntent = AddAccountActivity.newIntent(this, email);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(newIntent);
        finish();
    }

    @Override
    public final void showMessage(final String email) {
        DialogConfig dialogConfig = new DialogConfig(this);
        Activity dialogActivity = dialogConfig.activity;
        int theme = dialogConfig.themeRes;
        new WarningDialog(dialogActivity, theme).setTitleId(R.string.cannot_open_link)
                .setMessageId(R.string.currently_not_logged)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                PresenterContract presenterContract = LaunchActivity.this.presenter;
                if (presenterContract == null) {
                    Preconditions.throwUninitializedPropertyAccessException("mPresenter");
                }
                DeeplinkPresenter deeplinkPresenter = (DeeplinkPresenter) presenterContract;
                if (deeplinkPresenter != null) {
                    if (TextHelper.isEmpty((CharSequence) email)) {
                        deeplinkPresenter.getView().openLogin();
                        return;
                    }
                    deeplinkPresenter.getView().showToast(email);
                }
            }
        }).create();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        restrictions = RestrictionsProvider.getInstance(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RestrictionsSource restrictionsSource = restrictions;
            if (restrictionsSource == null) {
                Preconditions.throwNpe();
            }
            // Launch only once the app restrictions allow it
            if (!restrictionsSource.isAllowedToUpdate()) {
                restrictionsReceiver = new BroadcastReceiver() {
                    @Override
                    public final void onReceive(Context context, Intent intent) {
                        Preconditions.checkParameterIsNotNull(context, "context");
                        Preconditions.checkParameterIsNotNull(intent, "intent");
                        RestrictionsSource restrictions = LaunchActivity.this.restrictions;
                        if (restrictions == null) {
                            Preconditions.throwNpe();
                        }
                        // Reloads before launching so that handleLaunchIntent reads the new values
                        // in isCosu. The receiver stays registered until onPause, so each further
                        // change broadcast launches again.
                        restrictions.load();
                        LaunchActivity.this.handleLaunchIntent();
                    }
                };
                registerReceiver(restrictionsReceiver, new IntentFilter("android.intent.action.APPLICATION_RESTRICTIONS_CHANGED"));
                return;
            }
        }
        handleLaunchIntent();
    }

    /**
     * A COSU restriction pins the task with startLockTask before routing. The presenter gets the
     * current intent, and a false result falls back to routeToHomeOrLogin.
     */
    private final void handleLaunchIntent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RestrictionsSource restrictionsSource = restrictions;
            if (restrictionsSource == null) {
                Preconditions.throwNpe();
            }
            if (restrictionsSource.isCosu()) {
                startLockTask();
            }
        }
        PresenterContract presenterContract = presenter;
        if (presenterContract == null) {
            Preconditions.throwUninitializedPropertyAccessException("mPresenter");
        }
        DeeplinkPresenter deeplinkPresenter = (DeeplinkPresenter) presenterContract;
        if (deeplinkPresenter != null) {
            Intent intent = getIntent();
            Preconditions.checkExpressionValueIsNotNull(intent, "getIntent()");
            if (!deeplinkPresenter.handleIntent(intent)) {
                routeToHomeOrLogin();
            }
        }
    }

    /**
     * An anonymous session with no update running goes to HomeActivity, an anonymous session with
     * an update running goes to UpdateActivity, and any other session goes to LoginActivity. For
     * example, an anonymous session whose prefs say an update should start is marked running and
     * goes to UpdateActivity.
     */
    private void routeToHomeOrLogin() {
        Intent intent;
        SessionSource session = SessionManager.getSession();
        SyncPrefs syncStrategySettings = new GetAnnouncementApiCall.SettingsStore(this, session).getSyncStrategySettings();
        // Marking a pending update as running before reading the state makes it count in
        // isUpdateRunning below.
        if (syncStrategySettings.isUpdateShouldStart()) syncStrategySettings.setUpdateRunning(true);
        // SyncRunningFlag.enabled alone also counts as an update in progress.
        boolean isUpdateRunning = syncStrategySettings.isUpdateRunning() || SyncRunningFlag.enabled;
        Preconditions.checkExpressionValueIsNotNull(session, "session");
        if (session.isAnonymous() && !isUpdateRunning) {
            intent = new Intent(this, HomeActivity.class);
            Intent launchIntent = getIntent();
            Preconditions.checkExpressionValueIsNotNull(launchIntent, "getIntent()");
            // Only a launch intent with a data URI forwards that URI to HomeActivity, together
            // with the extras the presenter parses from it.
            if (launchIntent.getData() != null) {
                Intent dataIntent = getIntent();
                Preconditions.checkExpressionValueIsNotNull(dataIntent, "getIntent()");
                intent.setData(dataIntent.getData());
                PresenterContract presenterContract = presenter;
                if (presenterContract == null) {
                    Preconditions.throwUninitializedPropertyAccessException("mPresenter");
                }
                DeeplinkPresenter deeplinkPresenter = (DeeplinkPresenter) presenterContract;
                Bundle extras;
                if (deeplinkPresenter != null) {
                    Uri data = intent.getData();
                    Preconditions.checkExpressionValueIsNotNull(data, "intent.data");
                    extras = deeplinkPresenter.parseUri(data);
                } else {
                    extras = null;
                }
                intent.putExtras(extras);
            }
        } else if (session.isAnonymous() && isUpdateRunning) {
            intent = new Intent(this, UpdateActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        // Finishing after every route keeps this screen out of the back stack.
        startActivity(intent);
        finish();
    }

    @Override
    protected final void onPause() {
        super.onPause();
        if (restrictionsReceiver != null) {
            unregisterReceiver(restrictionsReceiver);
            restrictionsReceiver = null;
        }
    }
}
