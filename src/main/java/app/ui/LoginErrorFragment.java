/*
 * Base for login screens that shows a dialog when a login attempt fails. showError hides the
 * progress indicator, closes any dialog already shown and opens one chosen by error code: an
 * expired password offers a password reset, an account in use offers to continue the login, and
 * any other code shows a warning with the given message or a fallback that depends on
 * connectivity. activeDialog tracks the dialog on screen; dismiss callbacks clear it, and
 * dismissDialog resets the login flow. Subclasses supply the continue action, the progress
 * indicator and, optionally, the email to prefill in the reset form.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.evleno.R;
import com.evleno.login.fragments.addaccount.ResetPasswordAuthFragment;

public abstract class LoginErrorFragment extends LoginFragment {

    /**
     * Dialog currently shown, or null. Each branch of showError replaces it, and clearError and
     * the onDismissed callbacks set it back to null.
     */
    Dialog activeDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs when the user chooses to continue on the account-in-use dialog (code 40105).
     */
    protected abstract void onContinueLogin();

    /**
     * showError calls this with false before it builds any dialog.
     */
    protected abstract void setProgressVisible(boolean visible);

    /**
     * Closes the error dialog still shown, before a new attempt.
     */
    protected void clearError() {
        CollectionBundle.dismissAll(getActivity(), activeDialog);
        activeDialog = null;
    }

    protected void dismissDialog() {
        // Resets the state held in loginFlow so the user can start over. Negative buttons and the
        // closing of the generic warning both call this.
        loginFlow.reset();
    }

    protected void showError(int errorId, String errorMessage) {
        setProgressVisible(false);
        // Codes 40112 and 40105 get their own confirm dialogs; every other code falls through to
        // the generic warning.
        switch (errorId) {
            case 40112: {
                // Password expired
                CollectionBundle.dismissAll(getActivity(), activeDialog);

                DialogConfig style = new DialogConfig(getActivity());
                activeDialog = new ConfirmDialog(style.activity, style.themeRes).setTitleId(R.string.error_expired_title)
                                                                            .setMessageId(R.string.error_expired_message)
                                                                            .clearTitle()
                                                                            .setPositiveButton(android.R.string.ok)
                                                                            .setListener(new ThumbnailIcons() {
                                                                                @Override
                                                                                public boolean onNegativeClick(DialogInterface dialogInterface) {
                                                                                    dismissDialog();
                                                                                    return true;
                                                                                }

                                                                                @Override
                                                                                public void onDismissed() {
                                                                                    activeDialog = null;
                                                                                }

                                                                                @Override
                                                                                public boolean onPositiveClick(DialogInterface dialogInterface) {
                                                                                    resetPassword();
                                                                                    return true;
                                                                                }
                                                                            }).create();
                // Returning here skips the generic warning below.
                return;
            }
            case 40105: {
                // Account already in use
                CollectionBundle.dismissAll(getActivity(), activeDialog);

                DialogConfig style = new DialogConfig(getActivity());
                activeDialog = new ConfirmDialog(style.activity, style.themeRes).setTitleId(R.string.error_accountinuse_title)
                                                                            .setMessageId(R.string.error_accountinuse_message)
                                                                            .clearTitle()
                                                                            .setPositiveButton(R.string.login_continue)
                                                                            .setListener(new ThumbnailIcons() {
                                                                                @Override
                                                                                public boolean onPositiveClick(DialogInterface dialogInterface) {
                                                                                    onContinueLogin();
                                                                                    return true;
                                                                                }

                                                                                @Override
                                                                                public boolean onNegativeClick(DialogInterface dialogInterface) {
                                                                                    dismissDialog();
                                                                                    return true;
                                                                                }

                                                                                @Override
                                                                                public void onDismissed() {
                                                                                    activeDialog = null;
                                                                                }
                                                                            }).create();
                return;
            }
            default: {
                CollectionBundle.dismissAll(getActivity(), activeDialog);

                // Only when no message was given: the generic login error is used if the device is
                // online, the no-connection text if it is not.
                if (TextUtils.isEmpty(errorMessage)) {
                    Activity activityHolder = getActivity();
                    // Creates the shared NetworkHelper from this activity when none exists yet.
                    if (NetworkHelper.instance == null) {
                        NetworkHelper.instance = new NetworkHelper(activityHolder);
                    }
                    errorMessage = NetworkHelper.instance.isOnline() ? getString(R.string.error_login_message) : getString(R.string.error_no_connection);
                }

                // For code 40103, closing the warning leaves the login flow as it is. Any other
                // code, e.g. 500, sets dismiss to true, so closing the warning resets the flow.
                final boolean dismiss = errorId != 40103;
                DialogConfig style = new DialogConfig(getActivity());
                activeDialog = new WarningDialog(style.activity, style.themeRes).setTitleId(R.string.error_login_title)
                                                                             .setMessage(errorMessage)
                                                                             .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                                                 @Override
                                                                                 public void onDismiss(DialogInterface dialog) {
                                                                                     if (dismiss) {
                                                                                         dismissDialog();
                                                                                     }
                                                                                 }
                                                                             }).create();
            }
        }
    }

    protected String getEmail() {
        // Returns an empty email by default; subclasses override this to prefill the reset form.
        return "";
    }

    protected void resetPassword() {
        Bundle options = new Bundle();
        // The email goes under the "email" argument key, and the form is shown with the fragment
        // manager under the tag "reset_password".
        options.putString("email", getEmail());
        ResetPasswordAuthFragment reset = new ResetPasswordAuthFragment();
        reset.setArguments(options);
        reset.show(getFragmentManager(), "reset_password");
    }
}
