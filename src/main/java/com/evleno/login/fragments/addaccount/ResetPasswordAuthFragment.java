/*
 * Collects an email, the current password and a new password entered twice, checks them, and
 * submits them through loginFlow.loginWithOAuth with this fragment as the callback. A submit can
 * start from the reset button, from the editor action on the confirm field, or from
 * onContinueLogin, and all three run the same checks. While a request is pending,
 * setProgressVisible disables every input and shows the progress bar. onAuthSuccess and
 * onAuthError turn the inputs back on, then either close the fragment or hand the code and message
 * to the base class's error display.
 */
package com.evleno.login.fragments.addaccount;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evleno.R;

import app.ui.AddAccountFlow;
import app.ui.LoginErrorFragment;
import app.ui.ViewUtils;

public class ResetPasswordAuthFragment extends LoginErrorFragment
        implements TextView.OnEditorActionListener, AddAccountFlow.AuthResultCallback {
    @BindView(R.id.edittext_login_username)
    EditText editTextUsername;
    @BindView(R.id.edittext_login_password_old)
    EditText editTextPasswordOld;
    @BindView(R.id.edittext_login_password_new)
    EditText editTextPasswordNew;
    @BindView(R.id.edittext_login_password_new_confirm)
    EditText editTextPasswordNewConfirm;
    @BindView(R.id.progressbar_login_resetpassword)
    ProgressBar progressBar;
    @BindView(R.id.button_reset_password)
    View buttonResetPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addaccount_resetpassword, container, false);

        // Binding must come before any field is used below, because until then every view field is
        // null.
        ButterKnife.bind(this, view);

        // Prefills the email from the "email" argument, and an absent key gives an empty field.
        if (getArguments() != null) {
            editTextUsername.setText(getArguments().getString("email", ""));
        }
        // Only the last field handles editor actions, so pressing enter there submits the form.
        editTextPasswordNewConfirm.setOnEditorActionListener(this);

        return view;
    }

    @Override
    @OnClick(R.id.button_reset_password)
    public void resetPassword() {
        // The checks run in field order, and only the first empty field is shaken. For example,
        // with email "a@b", old "x", new "y" and confirm "z", every field has text, so the
        // mismatch check sets an error on the confirm field and nothing is sent.
        String email = editTextUsername.getText().toString();
        String oldPassword = editTextPasswordOld.getText().toString();
        String newPassword = editTextPasswordNew.getText().toString();
        String confirmNewPassword = editTextPasswordNewConfirm.getText().toString();

        if (TextUtils.isEmpty(email)) {
            ViewUtils.shakeView(editTextUsername);
            return;
        }
        if (TextUtils.isEmpty(oldPassword)) {
            ViewUtils.shakeView(editTextPasswordOld);
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            ViewUtils.shakeView(editTextPasswordNew);
            return;
        }
        if (TextUtils.isEmpty(confirmNewPassword)) {
            ViewUtils.shakeView(editTextPasswordNewConfirm);
            return;
        }
        // The comparison is exact and case-sensitive, so "Abc" and "abc" count as a mismatch.
        if (!TextUtils.equals(newPassword, confirmNewPassword)) {
            editTextPasswordNewConfirm.setError(getString(R.string.error_confirm_password));
            return;
        }
        // The inputs and button are disabled before the request starts, so another tap cannot send
        // a second request while this one is pending.
        setProgressVisible(true);
        loginFlow.loginWithOAuth(email, oldPassword, newPassword, this);
    }

    @Override
    protected final void dismissDialog() {
        super.dismissDialog();
        // Only the password fields are cleared, and the email stays for the next try.
        editTextPasswordOld.setText("");
        editTextPasswordNew.setText("");
        editTextPasswordNewConfirm.setText("");
    }

    @Override
    protected final void onContinueLogin() {
        // Retrying runs the whole check again on the text now in the fields.
        resetPassword();
    }

    @Override
    protected final void setProgressVisible(boolean visible) {
        if (visible) {
            editTextUsername.setEnabled(false);
            editTextPasswordOld.setEnabled(false);
            editTextPasswordNew.setEnabled(false);
            editTextPasswordNewConfirm.setEnabled(false);
            buttonResetPassword.setEnabled(false);

            // The bar's visibility changes only when it differs from the target state, and a null
            // bar is skipped.
            if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            editTextUsername.setEnabled(true);
            editTextPasswordOld.setEnabled(true);
            editTextPasswordNew.setEnabled(true);
            editTextPasswordNewConfirm.setEnabled(true);
            buttonResetPassword.setEnabled(true);

            // INVISIBLE keeps the bar's layout space, so the form does not shift when the bar
            // hides.
            if (progressBar != null && progressBar.getVisibility() != View.INVISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // IME_NULL is the action id for the enter key. Returning true consumes the event, and
        // other actions return false so their default handling runs.
        if (actionId == EditorInfo.IME_NULL) {
            resetPassword();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onAuthSuccess() {
        // The inputs are re-enabled before the fragment is dismissed.
        setProgressVisible(false);
        dismiss();
    }

    @Override
    public final void onAuthError(int responseCode, String message) {
        setProgressVisible(false);
        // The code and message go unchanged to the base class's error display.
        showError(responseCode, message);
    }
}
