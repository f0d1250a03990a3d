/*
 * Shared base for the login screens: it creates the AddAccountFlow presenter, acts as its view and
 * forwards lifecycle, back and home events to it. The presenter is created before the superclass's
 * onCreate and is given the saved state, the content view from onSlideRequested and then itself as
 * view. The privacy consent dialog is a fragment under the tag "consentDialogFragment", and its
 * listener is rebuilt after recreation, since only the fragment itself comes back. Agreeing posts
 * the consent when online, while disagreeing or logging out cancels the auth callback and steps
 * back.
 */
package app.ui;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;

import com.evleno.R;

/**
 * Base login activity that drives the add account flow and the privacy consent dialog.
 */
public abstract class BaseLoginActivity extends BaseActivity implements AddAccountFlow.AddAccountFlowView, LogoutDialog.LogoutListener {

  /**
   * Owned by this activity: saved in onSaveInstanceState and reset in onDestroy.
   */
  public AddAccountFlow presenter;
  private PrivacyPolicyDialog consentDialog;
  private PrivacyPolicyDialog.ConsentListener dialogListener;

  /**
   * @return The layout resource used as the content view of this activity.
   */
  protected abstract int onSlideRequested();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Created before super.onCreate so the presenter already exists when the superclass runs and
    // when any fragments it restores are attached.
    presenter = new AddAccountFlowImpl(this, savedInstanceState);
    super.onCreate(savedInstanceState);

    // On recreation, reattach the listener to a restored consent dialog
    if (savedInstanceState != null) {
      // The tag matches the one used in showPrivacyPrompt, so a dialog shown before recreation is
      // found again.
      consentDialog = (PrivacyPolicyDialog) getSupportFragmentManager().findFragmentByTag("consentDialogFragment");
      dialogListener = new PrivacyPolicyDialog.ConsentListener() {
        @Override
        public void onAgree(DialogInterface dialog) {
          if (!isFinishing()) {
            ConnectivityManager connect = (ConnectivityManager) MainApplication.getInstance()
              .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connect.getActiveNetworkInfo();
            // A connection that is still connecting counts as online.
            final boolean connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
            if (connected) {
              presenter.postPrivacyPolicy(BaseLoginActivity.this);
              dialog.dismiss();
            } else {
              DialogConfig dialogContext = new DialogConfig(BaseLoginActivity.this);
              Activity activity = dialogContext.activity;
              int theme = dialogContext.themeRes;
              // This warning has no dismiss listener, so the consent dialog stays open for another
              // try.
              new WarningDialog(activity, theme)
                .setTitleId(R.string.error_login_title)
                .setMessageId(R.string.error_no_connection).create();
            }
          }
        }

        @Override
        public void onDisagree() {
          // The pending auth callback is cancelled before going back, so it does not finish a
          // login the user refused.
          presenter.cancelAuthCallback();
          presenter.goBack();
        }
      };
      if (consentDialog != null) {
        consentDialog.listener = dialogListener;
      }
    }

    setContentView(onSlideRequested());

    // Layouts without a toolbar skip toolbar setup.
    if (findViewById(R.id.toolbar) != null) {
      setupToolbar();
    }

    // The view is attached only after the layout exists, so presenter callbacks can reach the
    // views.
    presenter.setView(this);

  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    presenter.saveInstanceState(outState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    presenter.reset();
  }

  @Override
  public final void showLoginForm() {
    if (NetworkHelper.instance == null) {
      NetworkHelper.instance = new NetworkHelper(this);
    }
    // Either way the dialog closes the activity when dismissed; only the message differs.
    if (NetworkHelper.instance.isOnline()) {
      DialogConfig dialogContext = new DialogConfig(this);
      Activity activity = dialogContext.activity;
      int theme = dialogContext.themeRes;
      new WarningDialog(activity, theme)
        .setTitleId(R.string.app_name)
        .setMessageId(R.string.error_login_message)
        .setOnDismissListener(new LoginErrorDismissListener(this))
        .create();
    } else {
      DialogConfig dialogContext = new DialogConfig(this);
      Activity activity = dialogContext.activity;
      int theme = dialogContext.themeRes;
      new WarningDialog(activity, theme)
        .setTitleId(R.string.app_name)
        .setMessageId(R.string.error_no_connection)
        .setOnDismissListener(new NoConnectionDismissListener(this))
        .create();
    }
  }

  @Override
  public final void showPrivacyPrompt(boolean update) {
    // Below RESUMED the prompt is dropped without showing anything, which avoids committing a
    // dialog fragment after state may have been saved.
    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
      consentDialog = new PrivacyPolicyDialog();
      final Bundle args = new Bundle();
      args.putBoolean("update", update);
      consentDialog.setArguments(args);
      dialogListener = new PrivacyPolicyDialog.ConsentListener() {
        @Override
        public void onAgree(DialogInterface dialog) {
          if (!isFinishing()) {
            ConnectivityManager connect = (ConnectivityManager) MainApplication.getInstance()
              .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connect.getActiveNetworkInfo();
            final boolean connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
            if (connected) {
              presenter.postPrivacyPolicy(BaseLoginActivity.this);
              dialog.dismiss();
            } else {
              DialogConfig dialogContext = new DialogConfig(BaseLoginActivity.this);
              Activity activity = dialogContext.activity;
              int theme = dialogContext.themeRes;
              new WarningDialog(activity, theme)
                .setTitleId(R.string.error_login_title)
                .setMessageId(R.string.error_no_connection).create();
            }
          }
        }

        @Override
        public void onDisagree() {
          presenter.cancelAuthCallback();
          presenter.goBack();
        }
      };
      if (consentDialog != null) {
        consentDialog.listener = dialogListener;
      }
      consentDialog.show(getSupportFragmentManager(), "consentDialogFragment");
    }
  }

  @Override
  public final void showLoading() {
    // The broadcast only reaches receivers holding the given permission.
    sendBroadcast(new Intent("com.evleno.broadcast.LOGIN"),
      "com.evleno.myexchange.permission.RECEIVE_BROADCASTS");
    // start the new session
    SessionManager.update();

    // start the update activity

    if (!isFinishing()) {
      Intent intent = new Intent(BaseLoginActivity.this, UpdateActivity.class);
      // The original extras go on to UpdateActivity, and the flags clear the task so back cannot
      // return to the login screens.
      if (getIntent().getExtras() != null) {
        intent.putExtras(getIntent().getExtras());
      }
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

      startActivity(intent);
      finish();
    }

  }

  @SuppressWarnings("SimplifiableIfStatement")
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == android.R.id.home) {
      // Returning false ignores home while the internal login form is loading.
      if (this instanceof AddAccountActivity && ((AddAccountActivity) this).loginFragment != null
        && ((AddAccountActivity) this).loginFragment.loading) {
        return false;
      }
      if (!presenter.goBack()) {
        finish();
      }
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // System back only runs when the presenter has no earlier step.
    if (!presenter.goBack()) {
      super.onBackPressed();
    }
  }

  /** The consent dialog's "log out" (LogoutDialog, after Disagree). */
  @Override
  public final void onLogout() {
    restartLogin();
  }

  @Override
  public final void restartLogin() {
    // Assumes a consent dialog and listener exist, i.e. showPrivacyPrompt or a restore has run;
    // the session is then logged out and a fresh add-account screen replaces this one.
    dialogListener.onDisagree();
    consentDialog.dismiss();
    DeviceEventTracker.getInstance().flush();
    SessionManager.logout(this);
    Intent newLogin = new Intent(this, AddAccountActivity.class);
    startActivity(newLogin);
    finish();
  }
}
