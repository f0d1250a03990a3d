/*
 * Builds the general settings screen and handles its passcode, CRM connection, sharing, storage
 * cleanup, notification and link items. onCreate loads the preference XML into a per-user
 * preferences file and wires the listeners. On a fresh start, it also completes a Salesforce login
 * whose redirect arrived in the activity intent. That login stores the parsed auth info in
 * authInfo and sends a CRM fields request. The auth info is committed to salesforcePreference only
 * in onResponse, while onError just re-enables the switch. Clicks on action items are dispatched
 * by key in onPreferenceTreeClick, and notification clicks schedule a delayed announcement check
 * through SyncHandler, which onPause flushes.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.text.TextUtils;
import android.widget.Toast;

import com.segment.analytics.Properties;
import com.evleno.R;
import com.evleno.crm.salesforce.CRMSalesforcePreference;
import com.evleno.crm.salesforce.SalesforceController;
import com.evleno.login.model.LoginAuthInfo;
import com.evleno.login.model.LoginOption;
import com.evleno.login.model.LoginType;
import com.evleno.login.model.SalesforceAuthInfo;
import com.evleno.model.FeatureFlags;
import com.evleno.sync.updater.SyncStrategy;
import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressWarnings("all")
public final class GeneralSettingsFragment extends SettingsFragment implements ClearUserDataTask.ClearListener, CRMSalesforcePreference.SalesforceListener, Response.ResponseListener, Response.ErrorListener {
    /**
     * Package-visible so DisconnectConfirmListener can reset it. It stays null when CRM connect is
     * off or the preference is missing, and each use here checks for that.
     */
    CRMSalesforcePreference salesforcePreference;
    /**
     * Created in onCreate, so notification clicks and onPause both rely on onCreate having run
     * first.
     */
    private SyncHandler handler;
    private Preference.OnPreferenceChangeListener sendToSelfListener = new SendToSelfListener(this);
    private Preference.OnPreferenceChangeListener storageStrategyListener = new DownloadAllChangeListener(this);
    /**
     * The fragment itself, viewed through each callback interface it implements, so requests and
     * the CRM preference report back here.
     */
    private final CRMSalesforcePreference.SalesforceListener crmListener = this;
    private final Response.ResponseListener responseListener = this;
    private final Response.ErrorListener errorListener = this;
    private final Preference.OnPreferenceChangeListener passcodeEnabledListener = NoOpPreferenceChangeListener.INSTANCE;
    private final Preference.OnPreferenceClickListener passcodeEnabledClickListener = new PasscodeClickListener(this);
    private final Preference.OnPreferenceClickListener passcodeChangeClickListener = new PasscodeChangeClickListener(this);
    /**
     * Auth info parsed from the login redirect, kept from onCreate until onResponse hands it to
     * salesforcePreference.
     */
    private SalesforceAuthInfo authInfo;

    /**
     * Bound to the looper of the thread that builds it, which is the main thread when onCreate
     * runs. Message 0 starts the announcement checker with true; other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    final class SyncHandler extends Handler {
        private GeneralSettingsFragment fragment;

        private SyncHandler() {
            fragment = GeneralSettingsFragment.this;
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    AnnouncementChecker.getInstance(MainApplication.getInstance()).start(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        handler = new SyncHandler();
        // Each user gets a separate preferences file named with the user prefix plus "settings".
        // The name must be set before addPreferencesFromResource so the inflated preferences read
        // and write that file.
        getPreferenceManager().setSharedPreferencesName(announcementCall.userPrefix + "settings");
        addPreferencesFromResource(R.xml.settings_general);

        AppState appState = AppState.getInstance();
        Preference appVersionPreference = findPreference(getString(R.string.setting_key_app_version));
        if (appVersionPreference != null) {
            // Version and build number are cached on AppState the first time they are read, with
            // the build number taken from a string resource. For example, version "2.5.9" with
            // build "120" gives the summary "2.5.9 (120)", and an empty build number leaves
            // "2.5.9".
            String version = appState.version == null ? appState.version = "2.5.9" : appState.version;
            StringBuilder buildVersion = new StringBuilder(version);
            String buildNumber = appState.buildNumber == null ? (appState.buildNumber = appState.appContext.getString(R.string.build_number)) : appState.buildNumber;
            if (!TextHelper.isEmpty(buildNumber)) {
                buildVersion.append(" (");
                buildNumber = appState.buildNumber == null ? (appState.buildNumber = appState.appContext.getString(R.string.build_number)) : appState.buildNumber;
                buildVersion.append(buildNumber).append(")");
            }
            appVersionPreference.setSummary(buildVersion.toString());
        }

        CheckBoxPreference passcodeEnabled = (CheckBoxPreference) findPreference(getString(R.string.setting_key_passcode_enabled));
        if (passcodeEnabled != null) {
            // Checked exactly when a passcode hash is stored, so the box mirrors the kiosk
            // settings rather than its own saved value.
            passcodeEnabled.setChecked(!TextUtils.isEmpty(KioskSettings.getInstance(getActivity()).passcodeHash));
            passcodeEnabled.setOnPreferenceClickListener(passcodeEnabledClickListener);
            passcodeEnabled.setOnPreferenceChangeListener(passcodeEnabledListener);
        }

        Preference passcodeChange = findPreference(getString(R.string.setting_key_passcode_change));
        if (passcodeChange != null) {
            passcodeChange.setOnPreferenceClickListener(passcodeChangeClickListener);
        }

        Preference crmServices = findPreference(getString(R.string.setting_key_crm_services));
        SessionSource session = SessionManager.getSession();
        // The CRM section is shown only for a CRM service count of 2 or 3, and only if the user's
        // Salesforce connect flag is on. Otherwise the whole CRM services entry is removed and
        // salesforcePreference stays null.
        int crmTypeCount = session.getOrganisation().crmService.count;
        boolean isCrmEnabled = crmTypeCount == 2 || crmTypeCount == 3;
        if ((isCrmEnabled) && session.getUserInfo().featureFlags.salesforceConnectEnabled) {
            salesforcePreference = (CRMSalesforcePreference) findPreference(getString(R.string.setting_key_crm));
            if (salesforcePreference != null) {
                salesforcePreference.listener = crmListener;
                // Checked when the session already holds complete Salesforce auth info.
                salesforcePreference.setChecked(!SessionManager.getSession().getUserInfo().salesforceAuthInfo.isIncomplete());
            }
        } else {
            getPreferenceScreen().removePreference(crmServices);
        }

        CheckBoxPreference sendToSelf = (CheckBoxPreference) findPreference(getString(R.string.setting_key_sharing_send_to_self));
        if (sendToSelf != null) {
            sendToSelf.setOnPreferenceChangeListener(sendToSelfListener);
            // The checkbox is loaded from the account settings that SendToSelfListener writes back
            // to.
            sendToSelf.setChecked(announcementCall.getSettings().isSendToSelf());
        }

        TwoStatePreference storageStrategy = (TwoStatePreference) findPreference(getString(R.string.setting_key_storage_strategy));
        if (storageStrategy != null) {
            storageStrategy.setOnPreferenceChangeListener(storageStrategyListener);
            // Checked only when the current sync strategy is downloadAll.
            storageStrategy.setChecked(announcementCall.getSyncStrategySettings().getSyncStrategy() == SyncStrategy.downloadAll);
        }

        // These three lookups are not null-checked, so the XML must define all three keys.
        findPreference(getString(R.string.setting_key_sharing_emailbody)).setOnPreferenceChangeListener(EmailBodyListener.instance);
        findPreference(getString(R.string.setting_key_sharing_notifications_viewed)).setOnPreferenceChangeListener(ViewedNotificationListener.instance);
        findPreference(getString(R.string.setting_key_sharing_notifications_reshared)).setOnPreferenceChangeListener(ResharedNotificationListener.instance);

        // Runs only on a fresh creation, because a recreated fragment sees the same activity
        // intent and would otherwise handle the login redirect again.
        if (savedInstanceState == null) {
            Intent intent = getActivity().getIntent();
            // The redirect is recognised by intent data plus a "success" extra. On failure, the
            // "error_code" extra, or -1 when it is absent, picks the error message.
            if (intent != null && intent.getData() != null && intent.hasExtra("success")) {
                if (intent.getBooleanExtra("success", false)) {
                    Uri redirectUrl = intent.getData();
                    try {
                        LoginAuthInfo authData = new LoginAuthInfo();
                        authData.parseFromUri(redirectUrl);
                        // Both the login auth info and its nested Salesforce part parse the same
                        // redirect URI. Incomplete Salesforce data counts as a failed login with
                        // code 0.
                        authData.salesforceAuthInfo.parseFromUri(redirectUrl);

                        if (authData.salesforceAuthInfo.isIncomplete()) {
                            showLoginError(0);
                        } else if (salesforcePreference != null) {
                            // Held here rather than applied, until the CRM fields request succeeds
                            // in onResponse.
                            authInfo = authData.salesforceAuthInfo;
                            SalesforceController.Instances.instance.refresh();
                            Request request = new CrmFieldsRequest(authInfo.instanceId);
                            request.retryPolicy = new EvlenoRetryPolicy(120000);
                            // Results come back to this fragment's onResponse or onError. The
                            // request is queued on the shared API client's queue with request code
                            // 13.
                            request.responseListener = responseListener;
                            request.errorListener = errorListener;
                            RequestExecutor requestExecutor = V3ApiClient.Holder.instance;
                            request.requestCode = 13;
                            requestExecutor.requestQueue.add(request);
                        }
                    } catch (LoginAuthInfo.LoginAuthInfoException e) {
                        Logger.error("GeneralSettingsFragment", "Unable to parse auth info.", e);
                        showLoginError(0);
                    }
                } else {
                    showLoginError(intent.getIntExtra("error_code", -1));
                }
            }
        }
    }

    /**
     * Re-enables the Salesforce switch and resets it to the session's stored auth state, then
     * shows the failure dialog with the message chosen for errorCode.
     */
    private void showLoginError(int errorCode) {
        if (salesforcePreference != null) {
            salesforcePreference.setEnabled(true);
            salesforcePreference.setChecked(!SessionManager.getSession().getUserInfo().salesforceAuthInfo.isIncomplete());
        }
        DialogConfig dialogConfig = new DialogConfig(getActivity());
        new WarningDialog(dialogConfig.activity, dialogConfig.themeRes).setTitleId(R.string.setting_crm_salesforce_login_failed_title).setMessageId(SalesforceAuthInfo.getLoginErrorMessageRes(errorCode)).show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 and 2 with RESULT_OK refresh the passcode checkbox from the stored hash;
        // any other result goes to the superclass.
        if ((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK) {
            CheckBoxPreference passcodeEnabled = (CheckBoxPreference) findPreference(getString(R.string.setting_key_passcode_enabled));
            if (passcodeEnabled != null) {
                passcodeEnabled.setChecked(!TextUtils.isEmpty(KioskSettings.getInstance(getActivity()).passcodeHash));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (salesforcePreference != null) {
            // The switch stays disabled while the activity intent flags a redirect in progress,
            // and is enabled once that extra is false or absent.
            salesforcePreference.setEnabled(!getActivity().getIntent().getBooleanExtra("redirecting_in_progress", false));
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // A pending announcement check is not dropped on pause: all queued copies of message 0 are
        // removed and a single one is sent at once.
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        if (getString(R.string.setting_key_sign_out).equals(key)) {
            Activity activity = getActivity();
            DialogConfig dialogConfig = new DialogConfig(activity);
            new ConfirmDialog(dialogConfig.activity, dialogConfig.themeRes).setTitleId(R.string.logout_title).setMessageId(R.string.logout_confirm).setListener(new SignOutConfirmListener(activity)).create();
        } else if (getString(R.string.setting_key_storage_cleanup_shares).equals(key)) {
            DialogConfig dialogConfig = new DialogConfig(getActivity());
            new ConfirmDialog(dialogConfig.activity, dialogConfig.themeRes).setTitleId(R.string.setting_storage_cleanup).setMessageId(R.string.setting_storage_cleanup_shares_confirm).setButtonText(R.string.remove).setListener(new ThumbnailIcons() {
                @Override
                public final boolean onPositiveClick(DialogInterface dialog) {
                    SpAnalytics.track("Cleanup all contacts");
                    // Runs on the serial executor with the activity as its parameter; the task
                    // reports back through onCleared.
                    AsyncTaskExecutors.executeSerial(new ClearUserDataTask(GeneralSettingsFragment.this), new Context[]{getActivity()});
                    return true;
                }
            }).create();
            return true;
        } else if (getString(R.string.setting_key_storage_cleanup_pdfcrashlog).equals(key)) {
            AnnouncementHelper.refreshAnnouncements(getActivity());
            Toast.makeText(getActivity(), R.string.setting_storage_cleanup_pdf_finished, Toast.LENGTH_LONG).show();
            return true;
        } else if (getString(R.string.setting_key_storage_cleanup_restore_collections).equals(key)) {
            // The application context is captured so the background sync does not hold on to the
            // activity.
            final Context appContext = getActivity().getApplicationContext();
            AsyncTaskExecutors.executeDefault(new SafeAsyncTask() {
                private WeakReference<Context> contextRef;

                @Override
                public final Object compute() {
                    Context context = appContext;
                    // The weak reference is filled in compute on the worker thread and read back
                    // in onSuccess. A collected context only skips the toast; the analytics event
                    // is still tracked.
                    contextRef = new WeakReference<>(context);
                    new CollectionSyncController(context, SessionManager.getSession(), V3ApiClient.getInstance()).sync(true);
                    return null;
                }

                @Override
                public final void onSuccess(Object result) {
                    Context context = contextRef.get();
                    if (context != null)
                        Toast.makeText(context, R.string.setting_storage_cleanup_restore_collections_finished, Toast.LENGTH_LONG).show();
                    SpAnalytics.track("Cleanup restore collections");
                }
            }, new Void[0]);
            return true;
        } else if (getString(R.string.setting_key_storage_cleanup_files).equals(key)) {
            DialogConfig dialogConfig = new DialogConfig(getActivity());
            new ConfirmDialog(dialogConfig.activity, dialogConfig.themeRes).setTitleId(R.string.setting_storage_cleanup_ondemand_confirm_title).setMessageId(R.string.setting_storage_cleanup_ondemand_confirm_message).setButtonText(R.string.remove).setListener(new ThumbnailIcons() {
                @Override
                public final boolean onPositiveClick(DialogInterface dialog) {
                    SpAnalytics.track("Cleanup downloaded files");
                    AsyncTaskExecutors.executeSerial(new RemoveDownloadedFilesTask(), new Context[]{getActivity()});
                    return true;
                }
            }).create();
            return true;
        } else if (getString(R.string.setting_key_storage_download).equals(key)) {
            UpdateActivity.startWithStrategy(getActivity(), false, SyncStrategy.downloadAll);
            SpAnalytics.track("Download All Files Now");
            return true;
        } else if (getString(R.string.setting_key_app_licenses).equals(key)) {
            new LicensesDialogFragment().show(getFragmentManager(), "open_source_licenses");
            return true;
        } else if (getString(R.string.setting_key_sharing_bcc_addresses).equals(key)) {
            DialogConfig dialogConfig = new DialogConfig(getActivity());
            EvlenoDialog<EditTextDialogBuilder> bccDialog = new BccAddressDialog(dialogConfig.activity, dialogConfig.themeRes);
            bccDialog.builder.setPositiveButton(R.string.save, null);
            ((EditTextDialogBuilder) bccDialog).disableCancel().setNegativeButton(R.string.cancel).setTitleId(R.string.setting_sharing_bcc_addresses).setOnDismissListener(new HideKeyboardOnDismiss(this)).create();
            return true;
        } else if (getString(R.string.setting_key_sharing_notifications_viewed).equals(key) || getString(R.string.setting_key_sharing_notifications_reshared).equals(key)) {
            Activity activity = getActivity();
            // The network helper singleton is created lazily from this activity if nothing has
            // built it yet.
            if (NetworkHelper.instance == null) {
                NetworkHelper.instance = new NetworkHelper(activity);
            }
            if (NetworkHelper.instance.isOnline()) {
                // When online, the announcement check runs 1000 ms later through SyncHandler, or
                // at once if the fragment pauses first. When offline, only a warning is shown.
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                DialogConfig dialogConfig = new DialogConfig(getActivity());
                new WarningDialog(dialogConfig.activity, dialogConfig.themeRes).setTitleId(R.string.error_title).setMessageId(R.string.si_notification_settings_push_failed_connection).show();
            }
            // False reports the click as not consumed, unlike the other handled keys.
            return false;
        } else if (getString(R.string.setting_key_privacy).equals(key)) {
            FeatureFlags features = SessionManager.getSession().getUserInfo().featureFlags;
            String privacyUrl = getString(R.string.url_evleno_privacy);
            // With GDPR consent on, the URL comes from the user's settings, which receive the
            // default privacy URL as an argument; otherwise the default URL is opened.
            if (features.gdprConsentEnabled) {
                Activity activity = getActivity();
                // The settings class is resolved at runtime; a failure rethrows its cause when there is one.
                Object settingsOwner;
                try {
                    settingsOwner = ((Class) ReflectiveLoader.resolve(11, '\0', 4)).getDeclaredConstructor(Context.class).newInstance(activity);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw rethrow(cause);
                    }
                    throw rethrow(e);
                }
                UserSettingsPrefs settingsPrefs;
                try {
                    settingsPrefs = (UserSettingsPrefs) ((Class) ReflectiveLoader.resolve(11, '\0', 4)).getMethod("\u02ca", null).invoke(settingsOwner, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw rethrow(cause);
                    }
                    throw rethrow(e);
                }
                privacyUrl = settingsPrefs.getPrivacyPolicyUrl(getString(R.string.url_evleno_privacy));
            }
            Navigator navigator = new Navigator(getActivity());
            navigator.uri = Uri.parse(privacyUrl);
            navigator.navigate();
            return true;
        } else if (getString(R.string.setting_key_about).equals(key)) {
            Navigator navigator = new Navigator(getActivity());
            navigator.uri = Uri.parse(getString(R.string.url_evleno_about));
            navigator.navigate();
            return true;
        } else if (getString(R.string.setting_key_help).equals(key)) {
            Navigator navigator = new Navigator(getActivity());
            navigator.uri = Uri.parse(getString(R.string.url_evleno_help));
            navigator.navigate();
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public final void onCleared(boolean success) {
        if (getActivity() != null) {
            if (success) {
                Toast.makeText(getActivity(), R.string.setting_storage_cleanup_shares_finished_success, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), R.string.setting_storage_cleanup_shares_finished_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onConnect() {
        if (getActivity() != null) {
            LoginSelection loginSelection = new LoginSelection(getActivity());
            LoginOption option = loginSelection.lastLoginOption;
            if (option == null || option.getType() != LoginType.Crm) {
                option = findCrmOption(loginSelection.loginOptions);
            }

            if (option == null) {
                Request loginOptionsFromApi = new LoginOptionsCall(loginSelection.lastEnvironment.getHost());
                loginOptionsFromApi.responseListener = new CrmLoginCallback(this);
                RequestExecutor requestExecutor = V3ApiClient.Holder.instance;
                loginOptionsFromApi.requestCode = 2;
                requestExecutor.requestQueue.add(loginOptionsFromApi);
            } else {
                openLoginUrl(option.getLoginUrl());
            }
        }
    }

    @Override
    public final void onDisconnect() {
        DialogConfig dialogConfig = new DialogConfig(getActivity());
        new ConfirmDialog(dialogConfig.activity, dialogConfig.themeRes).setMessageId(R.string.crm_salesforce_disconnect_message).setButtonText(R.string.crm_salesforce_disconnect).setListener(new DisconnectConfirmListener(this)).create();
    }

    /**
     * Opens the CRM login page in a Custom Tab. It does nothing when the fragment is detached and
     * shows a login error toast when the URL is empty.
     */
    final void openLoginUrl(String loginUrl) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (TextHelper.isEmpty(loginUrl)) {
            Toast.makeText(activity, R.string.error_login_message, Toast.LENGTH_LONG).show();
            return;
        }

        BrowserIntent.Builder intentBuilder = new BrowserIntent.Builder();
        // A value of 1 asks the tab to show the page title, and the instant-apps extra takes the
        // builder's setting.
        intentBuilder.intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
        intentBuilder.intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", intentBuilder.instantAppsEnabled);
        BrowserIntent customTabIntent = new BrowserIntent(intentBuilder.intent);

        Uri uri = Uri.parse(loginUrl);
        Uri.Builder builder = uri.buildUpon();

        // Each parameter is added only when the URL lacks it or leaves it empty. For example,
        // "/login" becomes "/login?evleno-multi-crm=1&evleno-version=" followed by the user
        // agent.
        if (TextHelper.isEmpty(uri.getQueryParameter("evleno-multi-crm"))) {
            builder.appendQueryParameter("evleno-multi-crm", "1");
        }
        if (TextHelper.isEmpty(uri.getQueryParameter("evleno-version"))) {
            builder.appendQueryParameter("evleno-version", AppState.getInstance().getUserAgent());
        }

        Uri evlenoUri = builder.build();
        // Targets the Custom Tabs browser package picked by AppHelper, and sends the version and
        // multi-CRM values both as request headers and as query parameters.
        customTabIntent.intent.setPackage(AppHelper.getCustomTabsPackage(activity));
        Bundle headers = buildBrowserHeaders();
        customTabIntent.intent.putExtra("com.android.browser.headers", headers);
        // setFlags replaces any flags set earlier.
        customTabIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        customTabIntent.intent.setData(evlenoUri);
        DrawableLoader.launch(activity, customTabIntent.intent, customTabIntent.extras);
    }

    /**
     * Returns the first option of type Crm in list order, or null for a null list or a list with
     * none.
     */
    static LoginOption findCrmOption(List<LoginOption> loginOptions) {
        if (loginOptions != null) {
            for (LoginOption loginOption : loginOptions) {
                if (loginOption.getType() == LoginType.Crm)
                    return loginOption;
            }
        }
        return null;
    }

    /**
     * These headers mirror the query parameters added in openLoginUrl, with the user agent as the
     * version.
     */
    private static Bundle buildBrowserHeaders() {
        Bundle bundle = new Bundle();
        bundle.putString("X-Evleno-Version", AppState.getInstance().getUserAgent());
        bundle.putString("X-Evleno-Multi-Crm", "1");
        return bundle;
    }

    @Override
    public final void onResponse(Object result) {
        if (salesforcePreference != null) {
            salesforcePreference.updateAuthInfo(authInfo);
            SessionManager.update();
            Properties properties = new Properties();
            properties.put("isLoginWithSalesforce", false);
            SpAnalytics.track("Connected with Salesforce", properties);
        }
    }

    @Override
    public final void onError(VolleyError error) {
        if (salesforcePreference != null) {
            salesforcePreference.setEnabled(true);
        }
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets callers write throw rethrow(e), so the branch visibly ends,
        // while the original throwable, checked or not, is what propagates.
        throw (T) thrown;
    }
}
