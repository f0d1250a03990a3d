/*
 * Edits the semicolon-separated list of BCC e-mail addresses held in GeneralPreferences through a
 * token input field. The saved list is split into tokens when the dialog is built. OK validates
 * and saves the tokens, Reset (the neutral button routed through EvlenoDialog) restores the saved
 * list, and Cancel only hides the keyboard. Each button result returns to EvlenoDialog, where
 * false keeps the dialog open.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.segment.analytics.Properties;
import com.evleno.R;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.LinkedList;
import java.util.List;

public final class BccAddressDialog
        extends EditTextDialog
        implements DialogCallbacks, EditTextDialogBuilder.TextInitializer {

    private final GeneralPreferences generalPreferences;

    public BccAddressDialog(Activity activity, int theme) {
        super(activity, theme);
        // Preferences must be loaded before setInitializer below, because setInitializer calls
        // initialize at once and initialize reads them.
        generalPreferences = new GetAnnouncementApiCall.SettingsStore(activity, SessionManager.getInstance()).getSettings();
        super.setListener(this);
        super.setInitializer(this);
    }


      @Override
      public int getLayoutId() {
        return R.layout.dialog_preference_crm_addresses;
      }

      @Override
      public int getInputId() {
        return R.id.input;
      }

      @Override
      public void initialize(EditText editText) {
        // The field from the inflated layout must be a ContactTokenView; the editText parameter is
        // that same field.
        ContactTokenView view = (ContactTokenView)super.getEditText();
        view.setSplitChar(new char[]{',', ';', ' '});
        view.allowDuplicates(false);
        for (String email : generalPreferences.getEmailCrmAddresses().split(";")) {
          if (!TextUtils.isEmpty(email)) {
            view.addObject(email, "");
          }
        }
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.None);
      }

      @Override
      public void onDismissed() {}

      @Override
      public boolean onPositiveClick(DialogInterface dialog) {
        ContactTokenView view = (ContactTokenView)super.getEditText();
        // performCompletion turns text still being typed into a token, so it is validated and
        // saved along with the rest.
        view.performCompletion();
        boolean valid = true;
        List<String> addresses = new LinkedList();
        if (view.getObjects() != null) {
          if (!view.getObjects().isEmpty()) {
            for (String address : view.getObjects()) {
              // The first non-empty invalid address ends the loop. The error is shown, nothing is
              // saved, and false keeps the dialog open for correction.
              if ((!TextHelper.isEmpty(address)) && (!TextHelper.isValidEmail(address))) {
                valid = false;

                break;
              }
              addresses.add(address.trim());
            }
            if (!valid) {
              view.setError(context.getString(R.string.crm_email_invalid));
              addresses.clear();

              return false;
            }
          }
        }

        String joined = addresses.isEmpty() ? "" : StringUtils.join(addresses, ";");


        Context setSoftInputState = context;
        IBinder bindto = super.getEditText().getWindowToken();
        if (bindto != null) {
          ((InputMethodManager)setSoftInputState.getSystemService("input_method"))
              .hideSoftInputFromWindow(bindto, 2);
        }

        generalPreferences.setEmailCrmAddresses(joined);

        // Only the number of addresses goes to analytics, not the addresses themselves.
        int count = addresses.size();
        Properties properties = new Properties(1);
        properties.putValue("Number of BCC Addresses", Integer.valueOf(count));
        SpAnalytics.track("Sharing BCC Address", properties);

        return true;
      }

      /**
       * Bound to the neutral Reset button: it discards edits by reloading the saved tokens and
       * returns false, so the dialog stays open.
       */
      @Override
      public boolean allowsDismiss() {
        ContactTokenView view = (ContactTokenView)super.getEditText();
        view.performCompletion();
        view.clear();
        for (String original : generalPreferences.getEmailCrmAddresses().split(";")) {
          if (!TextUtils.isEmpty(original)) {
            view.addObject(original, "");
          }
        }

        return false;
      }

      @Override
      public boolean onNegativeClick(DialogInterface dialog) {
        // Cancel saves nothing; it hides the keyboard and returns true so EvlenoDialog dismisses
        // the dialog.
        Context setSoftInputState = context;
        IBinder bindto = super.getEditText().getWindowToken();
        if (bindto != null) {
          ((InputMethodManager)setSoftInputState.getSystemService("input_method"))
              .hideSoftInputFromWindow(bindto, 2);
        }

        return true;
      }
}
