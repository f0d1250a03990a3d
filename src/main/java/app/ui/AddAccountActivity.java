/*
 * Runs the add-account screen: the presenter drives the flow and calls back into show methods,
 * each of which adds one fragment into R.id.content under the tag "login", sets the toolbar title
 * or leaves the screen for a custom-tab login. onCreate either handles a login result carried in
 * the intent (a data URI plus a "success" extra) or asks the presenter to pick an environment. CRM
 * and SAML options open a custom tab and finish this activity, while internal options show an
 * in-app form. Failures go through showLoginError, which keeps at most one tracked dialog in
 * errorDialog and either retries, goes back or finishes.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.TextUtils;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.evleno.R;
import com.evleno.login.fragments.addaccount.AddAccountLoginOptionsFragment;
import com.evleno.login.fragments.addaccount.AddAccountOrganisationFragment;
import com.evleno.login.fragments.addaccount.AddEvlenoAccountFragment;
import com.evleno.login.fragments.addaccount.ResetPasswordAuthFragment;
import com.evleno.login.model.AddAccountInfo;
import com.evleno.login.model.LoginAuthInfo;
import com.evleno.login.model.LoginOption;
import com.evleno.login.model.LoginType;

import java.util.List;
import java.util.Locale;

public class AddAccountActivity extends BaseLoginActivity {
  /**
   * Builds the launch intent; onCreate reads ACCOUNT_NAME back out, but only when the intent does
   * not carry a "success" login result.
   */
  public static Intent newIntent(Context context, String accountName) {
    Intent intent = new Intent(context, AddAccountActivity.class);
    intent.putExtra("ACCOUNT_NAME", accountName);

    return intent;
  }

  /**
   * Set only for internal login options; both back handlers read its loading flag to block
   * navigation while a login is running.
   */
  public AddEvlenoAccountFragment loginFragment;
  /**
   * The error dialog now on screen, or null; each showLoginError branch dismisses it before
   * creating a new one, and the listeners clear it on dismiss.
   */
  private Dialog errorDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only a fresh start reads the intent, so the presenter is not asked to restart the flow on
    // recreation.
    if (savedInstanceState == null) {
      final Intent intent = getIntent();
      // Handle a login result passed back in the intent
      if (intent.getData() != null && intent.getExtras() != null && intent.getExtras()
        .containsKey("success")) {
        boolean success = intent.getBooleanExtra("success", false);
        // A missing error code defaults to 0, which falls into the generic branch of
        // showLoginError.
        int errorCode = intent.getIntExtra("error_code", 0);
        String errorMessage = intent.getStringExtra("error_message");
        if (success) {
          Uri data = intent.getData();
          try {
            final LoginAuthInfo loginInfo = new LoginAuthInfo();
            loginInfo.parseFromUri(data);
            // Only a URI whose host equals the CRM login host also fills salesforceAuthInfo; other
            // hosts fill just the common fields.
            if (TextHelper.contentEquals(data.getHost(), LoginType.Crm.expectedHost)) {
              loginInfo.salesforceAuthInfo.parseFromUri(data);
            }
            presenter.fetchUserDetails(loginInfo);
          } catch (LoginAuthInfo.LoginAuthInfoException e) {
            Logger.error("AddAccountActivity", "Unable to parse login info", e);
            Crashlytics.logException(e);
            // Passing -1 and a null message forces the generic dialog, whose text depends on
            // whether the device is online.
            showLoginError(data, -1, null);
          }
        } else {
          showLoginError(intent.getData(), errorCode, errorMessage);
        }
      } else if (intent.getExtras() != null && intent.getExtras().containsKey("ACCOUNT_NAME")) {
        // Use the account name that was passed in
        String accountName = intent.getStringExtra("ACCOUNT_NAME");
        presenter.selectEnvironment(accountName);
      } else {
        // With no account name the presenter chooses the environment itself.
        presenter.selectEnvironment((String) null);
      }
    }
  }

  @Override
  public final int onSlideRequested() {
    // Read by BaseLoginActivity.onCreate as the content view, so it must contain R.id.content.
    return R.layout.activity_add_account;
  }

  @Override
  public final void showNoOptions() {
    toolbar.setTitle(null);
    AddAccountOrganisationFragment loginFragment = AddAccountOrganisationFragment.newInstance(null);
    // Fragments are not put on the back stack, so back navigation goes through presenter.goBack
    // instead of popping fragments.
    getSupportFragmentManager().beginTransaction().disallowAddToBackStack().add(R
        .id.content, loginFragment, "login")
      .commit();
  }

  @Override
  public final void showHostInput(String hostname) {
    // An empty hostname gives the same organisation screen as showNoOptions, with no host filled
    // in.
    if (TextHelper.isEmpty(hostname)) {
      showNoOptions();
    } else {
      toolbar.setTitle(null);
      AddAccountOrganisationFragment loginFragment = AddAccountOrganisationFragment.newInstance(hostname);
      getSupportFragmentManager().beginTransaction().disallowAddToBackStack().add(R
          .id.content, loginFragment, "login")
        .commit();
    }
  }

  @Override
  public final void showOptionChooser() {
    AddAccountInfo info = presenter.getAccountInfo();
    // The toolbar shows the capitalised environment name in the device's default locale.
    final String title = StringUtils.capitalize(info.environment
      == null ? null : info.environment.getDisplayName(), Locale.getDefault());
    toolbar.setTitle(title);

    AddAccountLoginOptionsFragment loginFragment = new AddAccountLoginOptionsFragment();
    getSupportFragmentManager().beginTransaction().disallowAddToBackStack().add(R
        .id.content, loginFragment, "login")
      .commit();
  }

  @Override
  public final void showOption(LoginOption option) {
    String title;
    // CRM and SAML leave the app through a custom tab without the device-id flag; only Internal
    // stays in this activity.
    switch (option.getType()) {
      case Crm:
        openCustomTab(option.getLoginUrl(), false);
        break;
      case Internal:
        AddAccountInfo selectOrg = presenter.getAccountInfo();
        final boolean singleOption = selectOrg.loginOptions.size()
          == 1;
        // For example, an environment with exactly one login option gets the "{organization}"
        // title; two or more get the "{name}" title.
        if (singleOption) {
          final String organisationName =
            StringUtils.capitalize(selectOrg.environment == null ? null : selectOrg.environment.getDisplayName(), Locale
              .getDefault());
          title = getString(R.string.add_account_login_to_organisation).replace
            ("{organization}",
              organisationName);
        } else {
          LoginType loginType = option.getType();
          // For internal options the name shown is the app name, not the option's own name.
          final String optionName = loginType == LoginType.Internal ? getString(R.string.app_name)
            : option.getName();
          title = getString(R.string.add_account_login_with_organisation).replace("{name}",
            optionName);
        }
        // The option is passed as a Parcelable argument under "login_option" so the form knows
        // which login to perform.
        loginFragment = new AddEvlenoAccountFragment();
        Bundle addOptionsBundle = new Bundle();
        addOptionsBundle.putParcelable("login_option", option);
        loginFragment.setArguments(addOptionsBundle);
        toolbar.setTitle(title);
        getSupportFragmentManager().beginTransaction().disallowAddToBackStack().add(R
            .id.content, loginFragment, "login")
          .commit();
        break;
      case Saml:
        openCustomTab(option.getLoginUrl(), false);
        break;
    }
  }

  @Override
  public void onBackPressed() {
    // While the internal form is loading, back is swallowed; otherwise BaseLoginActivity lets the
    // presenter step back.
    if (loginFragment == null || !loginFragment.loading) {
      super.onBackPressed();
    }
  }

  private void openCustomTab(String loginUrl, boolean needsDeviceId) {

    // An empty URL only shows a toast, and the activity stays open.
    if (TextHelper.isEmpty(loginUrl)) {
      Toast.makeText(this, R.string.error_login_message, Toast.LENGTH_LONG).show();
    } else {
      BrowserIntent.Builder builder = new BrowserIntent.Builder();
      // Asks the custom tab to show the page title, and passes the builder's instant-apps setting.
      builder.intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
      builder.intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",
        builder.instantAppsEnabled);
      BrowserIntent customTabIntent = new BrowserIntent(builder.intent);
      Uri uri = Uri.parse(loginUrl);
      Uri.Builder params = uri.buildUpon();
      final String needsAuthCode = "evleno-multi-crm";
      if (TextHelper.isEmpty(uri.getQueryParameter(needsAuthCode))) {
        params.appendQueryParameter(needsAuthCode,
          "1");
      }
      final String evlenoVersion = "evleno-version";
      if (TextHelper.isEmpty(uri.getQueryParameter(evlenoVersion))) {
        params.appendQueryParameter(evlenoVersion,
          AppState.getInstance().getUserAgent());
      }
      final String devIdOverride = "evleno-force-dev-id";
      if (needsDeviceId) {
        if (TextHelper.isEmpty(uri.getQueryParameter(devIdOverride))) {
          params.appendQueryParameter(devIdOverride,
            "1");
        }
      }
      Uri paramUri = params.build();

      // Open the login page in a custom tab
      if (!TextHelper.isEmpty(loginUrl)) {

        // The same values also go out as request headers built by buildCustomTabHeaders.
        customTabIntent.intent.putExtra(Browser.EXTRA_HEADERS, buildCustomTabHeaders(needsDeviceId));
        // NO_HISTORY keeps the login tab out of the task's history once the user leaves it.
        customTabIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        customTabIntent.intent.setPackage(AppHelper.getCustomTabsPackage(this));
        customTabIntent.intent.setData(paramUri);
        // This activity finishes after the launch; onCreate is where an intent carrying the
        // "success" extra is handled.
        DrawableLoader.launch(this, customTabIntent.intent, customTabIntent.extras);
        finish();
      }
    }
  }

  /**
   * Mirrors the query parameters; the device-id header is spelled with underscores, unlike its
   * query parameter.
   */
  private static Bundle buildCustomTabHeaders(boolean needsDeviceId) {
    Bundle header = new Bundle();
    header.putString("X-Evleno-Version", AppState.getInstance().getUserAgent());
    header.putString("X-Evleno-Multi-Crm", "1");
    if (needsDeviceId) {
      header.putString("X_EVLENO_FORCE_DEV_ID", "1");
    }
    return header;
  }

  private void showLoginError(Uri uri, final int errorCode, String errorMessage) {
    String message;
    switch (errorCode) {
      case 40105: {
        // Dismisses any earlier dialog first so errorDialog always refers to the one on screen.
        CollectionBundle.dismissAll(this, errorDialog);
        DialogConfig dialogContext = new DialogConfig(this);
        Activity activity = dialogContext.activity;
        int theme = dialogContext.themeRes;
        // Code 40105 gives a dialog that cannot be cancelled; continuing retries the login that
        // produced the error with the device-id flag set.
        errorDialog = new ConfirmDialog(activity, theme)
          .setTitle(R.string.error_accountinuse_title)
          .setMessage(R.string.error_accountinuse_message)
          .disableCancel()
          .setButtonText(R.string.login_continue)
          .setListener(new ThumbnailIcons() {
            @Override
            public boolean onPositiveClick(DialogInterface dialog) {
              try {
                List<LoginOption> loginOptions = presenter.getAccountInfo().loginOptions;
                // Maps the result URI's host back to a login type and opens the first option of
                // that type; if none matches, nothing happens and the dialog still closes.
                LoginType loginType = LoginType.create(uri.getHost());
                for (LoginOption loginOption : loginOptions) {
                  if (loginOption.getType().equals(loginType)) {
                    openCustomTab(loginOption.getLoginUrl(), true);
                    break;
                  }
                }
              } catch (IllegalArgumentException e) {
                Logger.error("AddAccountActivity", "Unable to parse hostname", e);
                // A host that LoginType.create rejects falls back to the generic error dialog.
                showLoginError(uri, -1, null);
              }
              return true;
            }

            @Override
            public boolean onNegativeClick(DialogInterface dialog) {
              // Steps back in the flow, or closes the screen when there is no earlier step.
              if (!presenter.goBack()) {
                finish();
              }
              return true;
            }

            @Override
            public void onDismissed() {
              // Clearing the field stops a later dismissAll from acting on a dialog that is
              // already gone.
              errorDialog = null;
            }
          })
          .create();
        break;
      }
      case 40112: {
        CollectionBundle.dismissAll(this, errorDialog);
        DialogConfig dialogContext = new DialogConfig(this);
        Activity activity = dialogContext.activity;
        int theme = dialogContext.themeRes;
        // Kept so the anonymous listener can reach this activity's fragment manager.
        final AddAccountActivity addAccountActivity1 = this;
        errorDialog = new ConfirmDialog(activity, theme)
          .setTitle(R.string.error_expired_title)
          .setMessage(R.string.error_expired_message)
          .disableCancel()
          .setButtonText(android.R.string.ok)
          .setListener(new ThumbnailIcons() {
            @Override
            public boolean onPositiveClick(DialogInterface dialog) {
              Bundle args = new Bundle();
              // The reset-password dialog opens with an empty email for the user to fill in.
              args.putString("email", "");
              ResetPasswordAuthFragment fragment = new ResetPasswordAuthFragment();
              fragment.setArguments(args);
              fragment.show(addAccountActivity1.getSupportFragmentManager(), "reset_password");
              return true;
            }

            @Override
            public boolean onNegativeClick(DialogInterface dialog) {
              if (!presenter.goBack()) {
                finish();
              }
              return true;
            }

            @Override
            public void onDismissed() {
              errorDialog = null;
            }
          })
          .create();
        break;
      }
      default: {
        CollectionBundle.dismissAll(this, errorDialog);
        // Without a message, fall back to a login or connectivity message
        if (TextUtils.isEmpty(errorMessage)) {
          // The NetworkHelper instance is created on first use and shared through its static
          // field.
          if (NetworkHelper.instance == null) {
            NetworkHelper.instance = new NetworkHelper(this);
          }
          if (NetworkHelper.instance.isOnline()) {
            message = getString(R.string.error_login_message);
          } else {
            message = getString(R.string.error_no_connection);
          }
        } else {
          message = errorMessage;
        }
        // Error code 40103 doesn't go back in the flow when the dialog is dismissed.

        final boolean retry;
        // For example, code 0 gives retry true, so dismissing the dialog calls presenter.goBack
        // and finishes the activity if that returns false.
        retry = errorCode != 40103;

        DialogConfig dialogContext = new DialogConfig(this);
        Activity activity = dialogContext.activity;
        int theme = dialogContext.themeRes;
        // Unlike the 40105 and 40112 dialogs, this one acts only when it is dismissed.
        errorDialog = new WarningDialog(activity, theme)
          .setTitleId(R.string.error_login_title)
          .setMessage(message)
          .setOnDismissListener(new AuthErrorDismissListener(this, retry))
          .create();
        break;
      }
    }
  }

  @Override
  protected final boolean isBackNavigationAllowed() {
    // This screen reports to BaseActivity that back navigation is not allowed.
    return false;
  }
}
