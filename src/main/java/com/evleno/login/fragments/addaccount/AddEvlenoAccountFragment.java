/*
 * Signs in with a username and password, and can request a password reset. It switches between
 * three modes: login, forgot password, and forgot-password success. The mode is kept across
 * recreation, and updateViews uses it to set field visibility, the main button label and the
 * button's enabled state. Login goes to loginFlow.loginWithCredentials, and loginListener reports
 * back to end progress or show an error. A reset sends PostResetPasswordCall through V3ApiClient's
 * request queue. ForgotPasswordCallback then moves to the success mode or shows a warning. A
 * username from RestrictionsProvider, when present, is prefilled and locks the username field.
 */
package com.evleno.login.fragments.addaccount;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evleno.R;
import com.evleno.login.model.AddAccountInfo;
import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;

import app.ui.AddAccountFlow;
import app.ui.JsonApiRequest;
import app.ui.Response;
import app.ui.ApiResponse;
import app.ui.BaseDialogBuilder;
import app.ui.DialogConfig;
import android.support.v4.app.FragmentActivity;
import app.ui.LoginErrorFragment;
import app.ui.NetworkHelper;
import app.ui.PostResetPasswordCall;
import app.ui.RestrictionsProvider;
import app.ui.V3ApiClient;
import app.ui.ViewUtils;
import app.ui.WarningDialog;

public class AddEvlenoAccountFragment extends LoginErrorFragment implements TextView.OnEditorActionListener, TextWatcher {
    /**
     * Mode values read by updateViews and updateLoginButton and saved under "mode". An unknown
     * value is drawn as login but leaves the button's enabled state unchanged.
     */
    private static final int MODE_LOGIN = 1;
    private static final int MODE_FORGOT_PASSWORD = 2;
    private static final int MODE_FORGOT_PASSWORD_SUCCESS = 3;

    private int mode;
    /**
     * Non-null while a reset request is outstanding. Further reset taps are ignored until a
     * callback clears it or onDestroyView cancels it.
     */
    private JsonApiRequest pendingRequest;
    private boolean forgotPasswordAvailable;
    /**
     * When non-empty, the username field is filled with this value and kept disabled, and focus
     * goes to the password field.
     */
    private String prefilledUsername;
    /**
     * Set only by setProgressVisible and mirrors whether a login is in progress.
     */
    public boolean loading;

    @BindView(R.id.edittext_login_username)
    EditText editTextUsername;
    @BindView(R.id.edittext_login_password)
    EditText editTextPassword;
    @BindView(R.id.button_login)
    TextView buttonLogin;
    @BindView(R.id.textview_login_forgotpassword)
    View buttonForgotPassword;
    @BindView(R.id.textview_login_forgotpassword_back)
    View buttonForgotPasswordBack;
    @BindView(R.id.textview_login_forgot_password_success)
    View textForgotPasswordSuccess;
    @BindView(R.id.progressbar_login_usernamepassword)
    View progressBar;
    private Unbinder unbinder;
    /**
     * Both outcomes end the progress state. Errors then go through showError, which adds password
     * focus for one code.
     */
    private AddAccountFlow.AuthResultCallback loginListener = new AddAccountFlow.AuthResultCallback() {
        @Override
        public final void onAuthSuccess() {
            setProgressVisible(false);
        }

        @Override
        public final void onAuthError(int error, String errorMessage) {
            setProgressVisible(false);
            showError(error, errorMessage);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mode = MODE_LOGIN;
        } else {
            // After recreation the saved mode is restored, defaulting to login.
            mode = savedInstanceState.getInt("mode", MODE_LOGIN);
        }
        // Set to true on every creation, so the hide branch in onCreateView does not run here.
        this.forgotPasswordAvailable = true;
        this.prefilledUsername = RestrictionsProvider.getInstance(getActivity()).getUserEmail();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mode", mode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addaccount_evleno, container, false);
        unbinder = ButterKnife.bind(this, view);
        editTextPassword.setOnEditorActionListener(this);
        if (!forgotPasswordAvailable) {
            ViewUtils.setVisibilityAll(View.GONE, buttonForgotPassword);
        }
        // Both fields are watched so the main button is re-evaluated after every edit in either
        // one.
        editTextPassword.addTextChangedListener(this);
        editTextUsername.addTextChangedListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The outstanding reset request is marked canceled and dropped before the views are
        // unbound.
        if (pendingRequest != null) {
            pendingRequest.canceled = true;
            pendingRequest = null;
        }
        editTextPassword.removeTextChangedListener(this);
        editTextUsername.removeTextChangedListener(this);
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Focuses the username field and asks for the keyboard, then applies the current mode.
        // updateViews may move focus to the password field when a username is prefilled.
        EditText editText = editTextUsername;
        if (editText != null){
            if (editText.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        updateViews();
    }

    @Override
    protected final void onContinueLogin() {
        clearError();
        this.attemptLogin(true);
    }

    @OnClick(R.id.button_login)
    public void onClickLogin() {
        // In forgot-password mode the button sends a reset request instead of logging in. The
        // username is trimmed, and the environment URL is null when no environment is set.
        if (mode == MODE_FORGOT_PASSWORD) {
            if (pendingRequest == null) {
                String username = editTextUsername.getText().toString().trim();
                AddAccountInfo info = loginFlow.getAccountInfo();
                pendingRequest = new PostResetPasswordCall(username, info.environment == null ? null : info.environment.getUrl());
                pendingRequest.environment = loginFlow.getAccountInfo().environment;

                ForgotPasswordCallback forgotPasswordCallback = new ForgotPasswordCallback();
                pendingRequest.errorListener = forgotPasswordCallback;
                pendingRequest.responseListener = forgotPasswordCallback;
                V3ApiClient client = V3ApiClient.Holder.instance;
                Request request = pendingRequest;
                // The request is tagged with request code 8 before it is queued.
                request.requestCode = 8;
                client.requestQueue.add(request);
            }
        } else {
            clearError();
            attemptLogin(false);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Registered only on the password field. It consumes the action and logs in with
        // tryMasterLogin false.
        if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
            clearError();
            attemptLogin(false);
            return true;
        }
        return false;
    }

    @OnClick(R.id.textview_login_forgotpassword)
    public void onClickForgotPassword() {
        mode = MODE_FORGOT_PASSWORD;
        updateViews();
    }

    @OnClick(R.id.textview_login_forgotpassword_back)
    public void onClickForgotPasswordBack() {
        mode = MODE_LOGIN;
        updateViews();
    }

    @Override
    protected final String getEmail() {
        // Returns the raw username text without trimming, unlike attemptLogin.
        return editTextUsername.getText().toString();
    }

    @Override
    protected final void setProgressVisible(boolean visible) {
        // Unlocking does not re-enable a prefilled username. For example, a username from
        // RestrictionsProvider stays disabled after a failed login, while an empty one becomes
        // editable again.
        if (!visible) {
            loading = false;
            AddEvlenoAccountFragment target = AddEvlenoAccountFragment.this;
            target.buttonForgotPasswordBack.setEnabled(true);
            target.buttonForgotPassword.setEnabled(true);
            target.buttonLogin.setEnabled(true);
            target.editTextPassword.setEnabled(true);
            target.editTextUsername.setEnabled(TextUtils.isEmpty(target.prefilledUsername));
            View progressBar = target.progressBar;
            if (progressBar != null) {
                if (progressBar.getVisibility() != View.INVISIBLE) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            loading = true;
            AddEvlenoAccountFragment target = AddEvlenoAccountFragment.this;
            target.buttonForgotPasswordBack.setEnabled(false);
            target.buttonForgotPassword.setEnabled(false);
            target.buttonLogin.setEnabled(false);
            target.editTextPassword.setEnabled(false);
            target.editTextUsername.setEnabled(false);
            View progressBar = target.progressBar;
            if (progressBar != null) {
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateLoginButton();
    }

    private void updateLoginButton() {
        boolean enabled = false;
        // In login mode both fields are needed, so "a" with an empty password gives disabled.
        // Forgot-password mode only needs a username. The success mode is always disabled. The
        // default case returns without touching the button.
        switch (mode) {
            case MODE_LOGIN:
                enabled = editTextUsername.length() > 0 && editTextPassword.length() > 0;
                break;
            case MODE_FORGOT_PASSWORD:
                enabled = editTextUsername.length() > 0;
                break;
            case MODE_FORGOT_PASSWORD_SUCCESS:
                enabled = false;
                break;
            default:
                return;
        }

        buttonLogin.setEnabled(enabled);
    }

    private void attemptLogin(boolean tryMasterLogin) {
        String login = editTextUsername.getText().toString().trim();
        String password = editTextPassword.getText().toString();

        // Both fields shake only when both are empty. If just one is filled, the login is still
        // sent. The username is trimmed and the password is passed as typed.
        if (TextUtils.isEmpty(login) && TextUtils.isEmpty(password)) {
            ViewUtils.shakeView(editTextUsername);
            ViewUtils.shakeView(editTextPassword);
        } else {
            setProgressVisible(true);
            loginFlow.loginWithCredentials(login, password, tryMasterLogin, loginListener);
        }
    }

    @Override
    protected final void showError(final int errorCode, final String errorMessage) {
        super.showError(errorCode, errorMessage);
        // Only error code 40103 moves focus to the password field and requests the keyboard, after
        // the base class has shown the error.
        if (errorCode == 40103) {
            EditText editText = editTextPassword;
            if (editText != null) {
                if (editText.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateViews() {
        // Login mode also handles any unknown mode. Its branch re-shows the forgot-password link
        // only when the feature is available.
        switch (mode) {
            case MODE_LOGIN:
            default:
                ViewUtils.setVisibilityAll(View.VISIBLE, editTextUsername, editTextPassword, buttonLogin);
                if (forgotPasswordAvailable) {
                    ViewUtils.setVisibilityAll(View.VISIBLE, buttonForgotPassword);
                }
                ViewUtils.setVisibilityAll(View.GONE, buttonForgotPasswordBack, textForgotPasswordSuccess);
                buttonLogin.setText(R.string.login);
                break;
            case MODE_FORGOT_PASSWORD:
                ViewUtils.setVisibilityAll(View.VISIBLE, editTextUsername, buttonLogin, buttonForgotPasswordBack);
                ViewUtils.setVisibilityAll(View.GONE, editTextPassword, buttonForgotPassword, textForgotPasswordSuccess);
                buttonLogin.setText(R.string.forgot_password_action);
                break;
            case MODE_FORGOT_PASSWORD_SUCCESS:
                ViewUtils.setVisibilityAll(View.VISIBLE, buttonForgotPasswordBack, textForgotPasswordSuccess);
                ViewUtils.setVisibilityAll(View.INVISIBLE, buttonLogin);
                ViewUtils.setVisibilityAll(View.GONE, editTextUsername, editTextPassword, buttonForgotPassword);
        }

        // Every mode change resets the username to the prefilled value and clears the password.
        // For example, a typed username is lost when switching to forgot password, which leaves
        // the button disabled until it is retyped.
        editTextUsername.setText(prefilledUsername);
        editTextPassword.setText("");
        if (TextUtils.isEmpty(prefilledUsername)) {
            editTextUsername.requestFocus();
        } else {
            editTextPassword.requestFocus();
            editTextUsername.setEnabled(false);
        }
        // Runs last so the enabled state reflects the mode and the field contents just set above.
        updateLoginButton();
    }

    /**
     * Handles both results of the reset request. Each path clears pendingRequest so another reset
     * can be sent.
     */
    final class ForgotPasswordCallback implements Response.ResponseListener, Response.ErrorListener {
        private AddEvlenoAccountFragment fragment;

        private ForgotPasswordCallback() {
            fragment = AddEvlenoAccountFragment.this;
        }

        @Override
        public final void onResponse(Object response) {
            // A successful reset switches to the success mode, which hides the inputs and shows
            // the confirmation text.
            fragment.pendingRequest = null;
            fragment.mode = MODE_FORGOT_PASSWORD_SUCCESS;
            fragment.updateViews();
        }

        @Override
        public final void onError(VolleyError error) {
            fragment.pendingRequest = null;
            FragmentActivity host = fragment.getActivity();
            if (NetworkHelper.instance == null) {
                NetworkHelper.instance = new NetworkHelper(host);
            }
            // When online, the message is the generic reset failure. When offline, it is the
            // no-connection text. Both appear in a warning dialog.
            String msg = NetworkHelper.instance.isOnline()
                    ? fragment.getString(R.string.forgot_password_failed)
                    : fragment.getString(R.string.error_no_connection);
            DialogConfig config = new DialogConfig(fragment.getActivity());
            Activity activity = config.activity;
            int theme = config.themeRes;
            ((BaseDialogBuilder) ((BaseDialogBuilder) new WarningDialog(activity, theme)
                    .setTitleId(R.string.error_login_title))
                    .setMessageText(msg))
                    .create();
        }
    }
}
