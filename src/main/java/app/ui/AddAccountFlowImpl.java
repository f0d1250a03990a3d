/*
 * Drives adding an account as a sequence of steps over one AddAccountInfo. An environment is
 * chosen and its login options are fetched, then an option is picked. Credentials, OAuth or demo
 * login returns auth info, user details are fetched, and completeLogin writes the session. Each
 * network step queues a request on the shared V3ApiClient, and a callback class moves to the next
 * step. The view and the one-shot callbacks live in fields that reset clears, and every UI update
 * is skipped while no view is set.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.api.exceptions.SPApiVolleyError;
import com.evleno.events.LoginEvent;
import com.evleno.events.SessionChangedEvent;
import com.evleno.login.api.PostUserDetailForPrivacyPolicyCall;
import com.evleno.login.model.AddAccountInfo;
import com.evleno.login.model.LoginAuthInfo;
import com.evleno.login.model.LoginOption;
import com.evleno.login.model.LoginType;
import com.evleno.login.model.SalesforceAuthInfo;
import com.evleno.login.model.UserDetails;
import com.evleno.model.FeatureFlags;
import com.evleno.model.SPUserInfo;
import com.evleno.session.SPEnvironment;
import com.evleno.sync.updater.SyncStrategy;
import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.List;

public final class AddAccountFlowImpl implements AddAccountFlow {
    /**
     * Tracks the last environment, user id and organisation id; completeLogin compares the new
     * login against these ids.
     */
    LoginSelection selectionTracker;
    /**
     * Environment fixed by the restrictions organisation. When it is non-null, goBack refuses to
     * leave the options step.
     */
    private SPEnvironment mEnvironment;
    /**
     * True when options were requested without a managed environment. A failed fetch then re-shows
     * the current step instead of the login form.
     */
    boolean mEnvChanged;
    /**
     * A non-null value makes a second setEnvironment call only swap the listener instead of
     * fetching again.
     */
    CompletionCallback mCompletionCallback;

    AddAccountFlowView mView;
    /**
     * One-shot login result listener, cleared after success or error so each login reports at most
     * once.
     */
    AuthResultCallback mAuthCallback;

    /**
     * All progress of the flow: environment, fetched options, chosen option, auth info and user
     * details.
     */
    AddAccountInfo accountInfo;

    public AddAccountFlowImpl(Context context, Bundle savedState) {
        selectionTracker = new LoginSelection(context);

        RestrictionsSource restrictions = RestrictionsProvider.getInstance(context);
        mEnvironment = SPEnvironment.parse(restrictions.getOrganisation());
        mEnvChanged = false;

        if (!MainApplication.isPartnerFlavor() && "alpha".equals("release")) {
            PackageManager pm = context.getPackageManager();
            if (pm.getLaunchIntentForPackage("com.evleno.qa") != null) {
                String oldHost = mEnvironment.getHost();
                mEnvironment = SPEnvironment.parse("evleno");
                mEnvironment.setDisplayName("Acme (used to be: " + oldHost + ")");
            }
        }

        if (savedState == null) {
            accountInfo = new AddAccountInfo();
        } else {
            // The key must match the one written by saveInstanceState.
            accountInfo = savedState.getParcelable("account_info");
        }

        // This runs after the restore, so a managed environment always wins over the saved one.
        // Without one, the tracker's last environment replaces the restored value.
        if (mEnvironment != null) {
            mEnvironment.setDisplayName(restrictions.getOrganisationName());
            accountInfo.environment = mEnvironment;
        } else {
            accountInfo.environment = selectionTracker.lastEnvironment;
        }
    }

    @Override
    public void saveInstanceState(Bundle savedState) {
        savedState.putParcelable("account_info", accountInfo);
    }

    @Override
    public void setView(AddAccountFlowView view) {
        mView = view;
    }
    @Override
    public void selectEnvironment(String envHost) {
        // A typed host that differs from the managed environment, or any host when none is
        // managed, goes back to host input prefilled with the parsed value. Only a match with the
        // managed environment fetches options.
        if (!TextHelper.isEmpty(envHost)) {
            SPEnvironment env = SPEnvironment.parse(envHost);
            if (mEnvironment == null || !mEnvironment.equals(env)) {
                advanceLogin(env.toString());
                return;
            } else {
                // mEnvironment is non-null in this branch, so this always clears mEnvChanged.
                mEnvChanged = mEnvironment == null;
                setEnvironment(env, null);
                return;
            }
        }

        // With empty input, the decision rests on what accountInfo already holds.
        boolean selectedAccountHasEmail = !TextUtils.isEmpty(
                accountInfo.environment == null ? null : accountInfo.environment.getHost());
        // With no managed environment and no stored host there is nothing to fetch, so
        // advanceLogin shows whatever step accountInfo is at.
        if (mEnvironment == null && !selectedAccountHasEmail) {
            advanceLogin(null);
            return;
        } else {
            List<LoginOption> loginOptions = accountInfo.loginOptions;
            // Cached options are reused without a new fetch when no environment is managed.
            if (mEnvironment == null && loginOptions != null && !loginOptions.isEmpty()) {
                advanceLogin(null);
                return;
            } else {
                // mEnvChanged is true exactly when no environment is managed.
                mEnvChanged = mEnvironment == null;
                setEnvironment(accountInfo.environment, null);
            }
        }
    }

    @Override
    public void reset() {
        // Drops the view and the pending listeners so late responses update nothing. accountInfo
        // is kept, so the flow can resume once a new view is set.
        mView = null;
        mAuthCallback = null;
        mCompletionCallback = null;
        mEnvChanged = false;
    }

    @Override
    public AddAccountInfo getAccountInfo() {
        return accountInfo;
    }

    @Override
    public boolean goBack() {
        // Returns true when it moved the flow back one step. It returns false when the caller
        // should handle back itself: before any options exist, or when a managed environment
        // leaves no earlier step.
        List<LoginOption> loginOptions = accountInfo.loginOptions;

        if (loginOptions == null) {
            return false;
        }

        if (accountInfo.loginOption != null) {
            accountInfo.userDetails = null;
            accountInfo.authInfo = null;
            accountInfo.loginOption = null;
            // A lone Internal option was auto-selected by advanceLogin. Backing out of it must
            // also drop the options, or advanceLogin would select it again at once.
            if (loginOptions.size() == 1 && loginOptions.get(0).getType() == LoginType.Internal) {
                if (mEnvironment != null) {
                    return false;
                } else {
                    // Clearing the options and round-tripping the tracker returns to the state
                    // before the options fetch. With no options left, advanceLogin shows the
                    // no-options step.
                    accountInfo.loginOptions = null;
                    selectionTracker.save(accountInfo);
                    selectionTracker.load();
                    advanceLogin(null);
                    return true;
                }
            } else {
                advanceLogin(null);
                return true;
            }
        } else {
            if (mEnvironment != null) {
                return false;
            } else {
                accountInfo.loginOptions = null;
                selectionTracker.save(accountInfo);
                selectionTracker.load();
                advanceLogin(null);
                return true;
            }
        }
    }

    /**
     * Shows the step accountInfo is at, and loops only to auto-select a lone Internal option.
     * Example: options [Internal] with no choice set loginOption on the first pass and show that
     * option on the second. Options [Internal, X] show the chooser. A non-empty selectEnv wins
     * over any state and prefills the host input.
     */
    void advanceLogin(String selectEnv) {
        while (true) {
            // With no view attached, the state is kept and shown by a later call.
            if (mView == null) {
                return;

            } else if (!TextHelper.isEmpty(selectEnv)) {
                mView.showHostInput(selectEnv);
                return;

            } else {
                final List<LoginOption> loginOptions = accountInfo.loginOptions;

                if (loginOptions == null || loginOptions.isEmpty()) {
                    mView.showNoOptions();
                    return;

                } else {
                    LoginOption option = accountInfo.loginOption;
                    if (option != null) {
                        mView.showOption(option);
                        return;
                    } else {
                        if (loginOptions.size() == 1 && loginOptions.get(0).getType() == LoginType.Internal) {
                            accountInfo.loginOption = loginOptions.get(0);
                        } else {
                            mView.showOptionChooser();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Clearing the listener after use stops a later error or success from reaching the same caller
     * twice.
     */
    void notifyAuthError(int errorCode, String errorMessage) {
        if (mAuthCallback != null) {
            mAuthCallback.onAuthError(errorCode, errorMessage);
            mAuthCallback = null;
        }
    }

    // Stores the new session, kicks off the follow-up work and tells the callback and the view.
    void completeLogin(Context context) {
        // Requires accountInfo.authInfo and userDetails to be set, as fetchUserDetails and its
        // callback do. The demo flag comes from accountInfo.enabled, which loginDemo sets.
        SessionSource session = SessionManager.getSession();
        SPUserInfo userInfo = session.getUserInfo();
        userInfo.environment = accountInfo.environment;
        LoginAuthInfo authInfo = accountInfo.authInfo;
        String apiKey = authInfo.apiKey;
        int userId = authInfo.userId;
        int accountId = authInfo.organisationId;
        // organisationAlias receives the environment host, or null when no environment is set.
        String host = accountInfo.environment == null ? null : accountInfo.environment.getHost();
        boolean demo = accountInfo.enabled;
        SalesforceAuthInfo salesforceAuthInfo = authInfo.salesforceAuthInfo;
        userInfo.apiKey = apiKey;
        userInfo.userId = userId;
        userInfo.organisationId = accountId;
        userInfo.organisationAlias = host;
        userInfo.demo = demo;
        userInfo.salesforceAuthInfo.copyFrom(salesforceAuthInfo);
        UserDetails details = accountInfo.userDetails;
        String contactName = details.contactName;
        String culture = details.culture;
        String userName = details.username;
        String email = details.email;
        FeatureFlags flags = details.featureFlags;
        userInfo.contactName = contactName;
        userInfo.culture = culture;
        userInfo.email = email;
        userInfo.username = userName;
        userInfo.featureFlags.copyFrom(flags);
        SPUserInfo.save(context, userInfo);
        selectionTracker.save(accountInfo);

        GetAnnouncementApiCall.SettingsStore preferences = new GetAnnouncementApiCall.SettingsStore(context, session);
        // With readAgain false, defaults are applied only the first time for the file named by
        // userPrefix plus settings.
        PreferenceManager.setDefaultValues(context, preferences.userPrefix + "settings", 0,
                com.evleno.R.xml.settings_general, false);
        // A null strategy together with updateShouldStart marks the new session as needing a sync.
        preferences.getSyncStrategySettings().setSyncStrategy((SyncStrategy) null);
        preferences.getSyncStrategySettings().setUpdateShouldStart(true);
        SpAnalytics.identify(userInfo, SessionManager.getSession().getOrganisation());
        DebugLog.attach(SessionManager.getSession());
        EventBus.getDefault().post(new SessionChangedEvent());
        EventBus.getDefault().post(new LoginEvent());

        LoginAuthInfo currentAuth = accountInfo.authInfo;
        int currentUserId = currentAuth.userId;
        int currentAccountId = currentAuth.organisationId;
        // A negative previous id counts as a change. Example: lastUserId = -1 gives sameUser false
        // even when currentUserId is also -1.
        boolean sameUser = selectionTracker.lastUserId >= 0 && selectionTracker.lastUserId == currentUserId;
        boolean sameAccount = selectionTracker.lastOrganisationId >= 0 && selectionTracker.lastOrganisationId == currentAccountId;
        // A different user starts UserChangedTask, while the same user re-posts user details to
        // the server instead. A different organisation also runs AccountDataCleaner.
        if (!sameUser) {
            AsyncTaskExecutors.executeDefault(new UserChangedTask(context), new Void[0]);
        } else {
            Logger.info("AddAccountFlowImpl", "Posting user details to the server");
            V3ApiClient client = V3ApiClient.Holder.instance;
            Request request = new PostUserDetailsCall(context);
            request.requestCode = 15;
            client.requestQueue.add(request);
        }
        if (!sameAccount) {
            AsyncTaskExecutors.executeDefault(new AccountDataCleaner(), new Context[]{context});
        }

        // The listener and the view are told last, after the session and events are in place.
        if (mAuthCallback != null) {
            mAuthCallback.onAuthSuccess();
            mAuthCallback = null;
        }
        if (mView != null) {
            mView.showLoading();
        }
    }

    @Override
    public void postPrivacyPolicy(Context context) {
        // Posts the true flag for the authenticated user with its api key, then completes login
        // with the returned details. It needs the authInfo stored by fetchUserDetails.
        int userId = accountInfo.authInfo.userId;
        PostUserDetailForPrivacyPolicyCall call = new PostUserDetailForPrivacyPolicyCall(context, true, userId);
        call.environment = accountInfo.environment;
        call.apiKey = accountInfo.authInfo.apiKey;
        // The weak reference keeps the pending request from holding the caller's context. If that
        // context has been collected, the application instance is used.
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        BaseCallback<UserDetails> callback = new BaseCallback<UserDetails>() {
            @Override
            public final void onResponse(UserDetails response) {
                accountInfo.userDetails = response;
                Context current = contextRef.get();
                completeLogin(current != null ? current : MainApplication.getInstance());
            }

            @Override
            public final void onError(VolleyError error) {
                if (error instanceof SPApiVolleyError) {
                    notifyAuthError(((SPApiVolleyError) error).errorCode, ((SPApiVolleyError) error).errorMessage);
                } else {
                    // Failures that are not API errors are reported with code -1 and an empty
                    // message.
                    notifyAuthError(-1, "");
                }
            }
        };
        call.responseListener = callback;
        call.errorListener = callback;

        V3ApiClient client = V3ApiClient.Holder.instance;
        Request request = call;
        request.requestCode = 6;
        client.requestQueue.add(request);
    }

    @Override
    public void cancelAuthCallback() {
        mAuthCallback = null;
    }

    @Override
    public void setEnvironment(SPEnvironment environment, CompletionCallback callback) {
        // While an earlier caller is still waiting, only the listener is swapped, and the fetch
        // already in flight reports to the new one.
        if (mCompletionCallback != null) {
            mCompletionCallback = callback;
            return;
        }

        mCompletionCallback = callback;
        accountInfo.environment = environment;
        // Rebuilds the HTTP client and the shared V3ApiClient for this environment. The options
        // request and every later request in the flow are then queued on the client built for it.
        OkHttpUtils.setEnvironment(environment);
        OkHttpUtils.setEnvironment(environment);
        V3ApiClient.Holder.instance = new V3ApiClient(OkHttpUtils.getClient());
        V3ApiClient.init(environment);

        // environment must be non-null, because getHost is called on it.
        LoginOptionsCall call = new LoginOptionsCall(environment.getHost());
        call.environment = environment;
        LoginOptionsCallback optionsCallback = new LoginOptionsCallback();
        call.responseListener = optionsCallback;
        call.errorListener = optionsCallback;

        V3ApiClient client = V3ApiClient.Holder.instance;
        Request request = call;
        request.requestCode = 1;
        client.requestQueue.add(request);
    }

    @Override
    public void selectLoginOption(LoginOption option) {
        // A null option sends the flow back to the chooser, or auto-selects again when a lone
        // Internal option exists.
        accountInfo.loginOption = option;
        advanceLogin(null);
    }

    @Override
    public void loginWithCredentials(String email, String password, boolean rememberCredentials, AuthResultCallback callback) {
        // While a login is pending, a new call only replaces the listener and sends no second
        // request.
        if (mAuthCallback != null) {
            mAuthCallback = callback;
            return;
        }

        mAuthCallback = callback;

        String host = accountInfo.environment == null ? null : accountInfo.environment.getHost();
        JsonApiRequest request;
        try {
            // The request class is resolved at runtime. It is built with the email, password,
            // environment host, remember flag and a null fifth argument.
            request = (JsonApiRequest) ((Class) ReflectiveLoader.resolve(7, '\0', 4)).getDeclaredConstructor(String.class, String.class, String.class, boolean.class, String.class).newInstance(email, password, host, rememberCredentials, null);
        } catch (Throwable exception) {
            // Constructor failures arrive wrapped, so the cause is rethrown when present,
            // unchecked, through sneakyThrow.
            Throwable result = exception.getCause();
            if (result != null) {
                throw sneakyThrow(result);
            }
            throw sneakyThrow(exception);
        }

        request.environment = accountInfo.environment;
        LoginAuthCallback authCallback = new LoginAuthCallback();
        request.responseListener = authCallback;
        request.errorListener = authCallback;

        V3ApiClient client = V3ApiClient.Holder.instance;
        request.requestCode = 100;
        client.requestQueue.add(request);
    }

    @Override
    public void loginWithOAuth(String code, String email, String host, AuthResultCallback callback) {
        if (mAuthCallback != null) {
            mAuthCallback = callback;
            return;
        }

        mAuthCallback = callback;

        String envHost = accountInfo.environment == null ? null : accountInfo.environment.getHost();
        JsonApiRequest request;
        try {
            // Uses the same constructor as loginWithCredentials. The code and email fill the first
            // two slots, the environment host stays third, the remember flag is false and the host
            // argument goes last.
            request = (JsonApiRequest) ((Class) ReflectiveLoader.resolve(7, '\0', 4)).getDeclaredConstructor(String.class, String.class, String.class, boolean.class, String.class).newInstance(code, email, envHost, false, host);
        } catch (Throwable exception) {
            Throwable result = exception.getCause();
            if (result != null) {
                throw sneakyThrow(result);
            }
            throw sneakyThrow(exception);
        }

        request.environment = accountInfo.environment;
        LoginAuthCallback authCallback = new LoginAuthCallback();
        request.responseListener = authCallback;
        request.errorListener = authCallback;

        V3ApiClient client = V3ApiClient.Holder.instance;
        request.requestCode = 102;
        client.requestQueue.add(request);
    }

    @Override
    public void loginDemo() {
        // Switches accountInfo to the demo environment and sets enabled, which completeLogin
        // copies into the demo flag.
        SPEnvironment demoEnv = SPEnvironment.parse("demo");

        accountInfo.environment = demoEnv;
        accountInfo.enabled = true;

        JsonApiRequest request;
        try {
            // Built through the two-argument constructor of the resolved class.
            request = (JsonApiRequest) ((Class) ReflectiveLoader.resolve(7, '\0', 4)).getDeclaredConstructor(boolean.class, String.class).newInstance(true, "demo");
        } catch (Throwable exception) {
            Throwable result = exception.getCause();
            if (result != null) {
                throw sneakyThrow(result);
            }
            throw sneakyThrow(exception);
        }
        request.environment = accountInfo.environment;
        LoginAuthCallback authCallback = new LoginAuthCallback();
        request.responseListener = authCallback;
        request.errorListener = authCallback;

        V3ApiClient client = V3ApiClient.Holder.instance;
        request.requestCode = 101;
        client.requestQueue.add(request);
    }

    @Override
    public void fetchUserDetails(LoginAuthInfo authInfo) {
        // authInfo is stored first because the details request, completeLogin and
        // postPrivacyPolicy all read its userId and apiKey.
        accountInfo.authInfo = authInfo;

        GetUserDetailsCall call = new GetUserDetailsCall(authInfo.userId);
        call.environment = accountInfo.environment;
        call.apiKey = accountInfo.authInfo.apiKey;
        UserDetailsCallback detailsCallback = new UserDetailsCallback();
        call.responseListener = detailsCallback;
        call.errorListener = detailsCallback;

        V3ApiClient client = V3ApiClient.Holder.instance;
        Request request = call;
        request.requestCode = 5;
        client.requestQueue.add(request);
    }

    // Rethrows checked throwables without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Any login response chains straight into fetchUserDetails, and errors go to the one-shot auth
     * listener.
     */
    final class LoginAuthCallback extends BaseCallback<LoginAuthInfo> {
        private AddAccountFlowImpl owner = AddAccountFlowImpl.this;
        @Override
        public void onResponse(LoginAuthInfo response) {
            owner.fetchUserDetails(response);
        }

        @Override
        public final void onError(VolleyError error) {
            AddAccountFlowImpl impl = owner;
            if (error instanceof SPApiVolleyError) {
                impl.notifyAuthError(((SPApiVolleyError) error).errorCode, ((SPApiVolleyError) error).errorMessage);
            } else {
                impl.notifyAuthError(-1, "");
            }
        }
    }

    final class LoginOptionsCallback extends BaseCallback<List<LoginOption>> {
        private AddAccountFlowImpl owner = AddAccountFlowImpl.this;
        @Override
        public void onResponse(List<LoginOption> response) {
            // The setEnvironment caller hears of success before the options are stored and shown.
            // The listener is then cleared, so the next setEnvironment fetches again.
            if (owner.mCompletionCallback != null) {
                owner.mCompletionCallback.onComplete();
            }
            owner.accountInfo.loginOptions = response;
            owner.selectionTracker.save(owner.accountInfo);
            owner.selectionTracker.load();
            owner.advanceLogin(null);
            owner.mCompletionCallback = null;
        }
        @Override
        public final void onError(VolleyError error) {
            if (owner.mCompletionCallback != null) {
                owner.mCompletionCallback.onError(error);
            } else if (owner.mView != null) {
                // With no waiting caller, mEnvChanged true re-shows the current step; otherwise
                // the login form is shown.
                if (owner.mEnvChanged) {
                    advanceLogin(null);
                } else {
                    owner.mView.showLoginForm();
                }
            }
            owner.mCompletionCallback = null;
        }
    }

    final class UserDetailsCallback extends BaseCallback<UserDetails> {
        @Override
        public void onResponse(UserDetails response) {
            AddAccountFlowImpl impl = AddAccountFlowImpl.this;
            impl.accountInfo.userDetails = response;

            // With no view attached, completeLogin runs after 200 ms through a Handler on the
            // calling thread's looper.
            if (impl.mView != null) {
                impl.completeLogin(MainApplication.getInstance());
            } else {
                new Handler().postDelayed(new DelayedSuccessRunnable(impl), 200L);
            }
        }

        @Override
        public void onError(VolleyError error) {
            // Privacy failures open the prompt, with true for an updated policy and false for one
            // not yet accepted.
            if (error instanceof PostUserDetailForPrivacyPolicyCall.PrivacyNotAcceptedException) {
                notifyPrivacy(false);
            } else if (error instanceof PostUserDetailForPrivacyPolicyCall.PrivacyUpdatedException) {
                notifyPrivacy(true);
            } else {
                Logger.debug("AddAccountFlowImpl", error.getMessage(), error);
                AddAccountFlowImpl impl = AddAccountFlowImpl.this;
                if (error instanceof SPApiVolleyError) {
                    impl.notifyAuthError(((SPApiVolleyError) error).errorCode, ((SPApiVolleyError) error).errorMessage);
                } else {
                    impl.notifyAuthError(-1, "");
                }
            }
        }

        /**
         * Without a view, the prompt is skipped and completeLogin runs after 200 ms instead.
         */
        private void notifyPrivacy(boolean hasChanged) {
            AddAccountFlowImpl impl = AddAccountFlowImpl.this;
            if (impl.mView != null) {
                impl.mView.showPrivacyPrompt(hasChanged);
            } else {
                new Handler().postDelayed(new DelayedSuccessRetryRunnable(impl), 200L);
            }
        }
    }
}
