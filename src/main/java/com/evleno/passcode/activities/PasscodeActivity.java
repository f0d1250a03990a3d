/*
 * Takes a passcode from a PasscodeView and acts on it according to the presenter's mode. Modes 1,
 * 4 and 5 check the entry against a stored hash; any other mode runs a set-and-confirm flow that
 * needs two entries. State shared across entries lives in the presenter (mode, isConfirm) and its
 * resourceHelper (the pending newPasscode, plus the failed-attempt count in appState). onCreate
 * must run first, because it binds the views, sets a default OK result and builds the presenter
 * that onPasscodeEntered reads.
 */
package com.evleno.passcode.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.segment.analytics.Properties;
import com.evleno.R;
import com.evleno.login.activity.LoginActivity;
import com.evleno.passcode.intents.PasscodeIntent;
import com.evleno.passcode.views.PasscodeView;

import app.ui.DeviceEventTracker;
import app.ui.AppStatePreferences;
import app.ui.AuthenticatedActivity;
import app.ui.ColorCompat;
import app.ui.KioskSettings;
import app.ui.PasscodeHelper;
import app.ui.PasscodePresenter;
import app.ui.SessionManager;
import app.ui.SpAnalytics;
import app.ui.TextHelper;
import app.ui.TransitionManager;
import app.ui.UserDataWipe;

/** An activity for setting, changing, removing, or authenticating a passcode. */
public class PasscodeActivity extends AuthenticatedActivity implements PasscodeView.OnPasscodeEnteredListener
{
    @BindView(R.id.textview_passcode_error)
    public TextView    passcodeTitle;
    public boolean     canCancel;
    @BindView(R.id.passcode_view)
    public PasscodeView passcodeView;
    private PasscodePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after the base class's onCreate, the layout is not
        // built.
        if (isFinishing())
            return;

        // Screens whose smallest width is under 600dp are locked to portrait.
        if (getResources().getConfiguration().smallestScreenWidthDp < 600)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_passcode);

        // Binding has to follow setContentView so the annotated views can be found.
        ButterKnife.bind(this);
        // Default result, so any finish without an explicit result reports OK. Only a back press
        // sets CANCELED.
        setResult(Activity.RESULT_OK);

                canCancel = true;

        passcodeView.setMinKeyLength(4);
        passcodeView.setOnPasscodeEnteredListener(this);

        presenter = new PasscodePresenter(this, new PasscodeIntent(getIntent()));
    }

    @Override
    public void onBackPressed()
    {
        if (canCancel)
        {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public final void onPasscodeEntered(String passcode)
    {
        PasscodePresenter presenter = this.presenter;
        if (TextHelper.isEmpty(passcode))
                return;

        // An empty entry or one shorter than four characters is ignored: no message is shown and
        // no attempt is counted.
        if (passcode.length() < 4)
                return;

        // Modes 1, 4 and 5 first check the passcode against the stored one
        if (presenter.mode == 1 || presenter.mode == 4 || presenter.mode == 5)
        {
            KioskSettings passcodeStore = KioskSettings.getInstance(presenter.resourceHelper.context);
            // A match needs a stored hash, and the entry is compared through its md5Hex digest.
            // With no stored hash, every entry counts as a failure.
            if (passcodeStore.passcodeHash != null && passcodeStore.passcodeHash.equals(TransitionManager.PendingTransitionListener.md5Hex(passcode)))
            {
                // On a match, mode 4 does not finish. It switches to mode 3 when isConfirm is set
                // and to mode 2 otherwise, clears the field and asks for the new passcode, so the
                // next entry goes to the set flow.
                if (presenter.mode == 4)
                {
                    presenter.mode = presenter.isConfirm ? 3 : 2;
                    presenter.activity.passcodeView.textViewPin.setText("");
                    PasscodeActivity activity = presenter.activity;
                    activity.passcodeTitle.setTextColor(ColorCompat.getColor(activity, R.color.evleno_text_default));
                    activity.passcodeTitle.setText(TextHelper.getAppNamedString(R.string.setting_passcode_new));
                    return;
                }
                else if (presenter.mode == 5)
            {
                    PasscodeHelper session = presenter.resourceHelper;
                    // On a match, mode 5 clears the stored passcode and notifies appState before
                    // finishing. Mode 1 only finishes, keeping the OK result set in onCreate.
                    KioskSettings.getInstance(session.context).setPasscode(null, false);
                    session.appState.onPasscodeChanged();
            }
            presenter.activity.finish();
            return;
    }

    AppStatePreferences preferences = presenter.resourceHelper.appState;
    // Each wrong entry raises the saved count. For example, after nine earlier failures this entry
    // makes ten and starts the wipe.
    preferences.setFailedAttempts(preferences.getFailedAttempts() + 1);
    // Too many failed attempts: sign out and go back to the login screen
    if (presenter.resourceHelper.appState.getFailedAttempts() >= 10)
    {
        // Logout and the return to login happen only if the wipe reports success. Otherwise the
        // error is shown, and the next failure tries the wipe again.
        if (new UserDataWipe(presenter.resourceHelper.context, SessionManager.getSession()).execute())
        {
            PasscodeActivity activity = presenter.activity;
            DeviceEventTracker.getInstance().clear();
            SessionManager.logout(activity);
            Intent intent = new Intent(presenter.activity, LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK starts login in a fresh task, removing this
            // activity and the rest of its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            presenter.activity.startActivity(intent);
            presenter.activity.finish();
            return;
        }
    }

    presenter.activity.passcodeView.textViewPin.setText("");
    presenter.activity.passcodeTitle.setTextColor(ColorCompat.getColor(presenter.activity, R.color.evleno_text_error));
    presenter.activity.passcodeTitle.setText(R.string.setting_passcode_error);
            return;
    }

        // The first entry of the set flow is held in newPasscode, and the user is asked to type it
        // again.
        if (TextHelper.isEmpty(presenter.resourceHelper.newPasscode))
        {
            presenter.resourceHelper.newPasscode = passcode;

            PasscodeActivity activity = presenter.activity;
            activity.passcodeTitle.setTextColor(ColorCompat.getColor(activity, R.color.evleno_text_default));
            activity.passcodeTitle.setText(TextHelper.getAppNamedString(R.string.setting_passcode_new_confirm));

            presenter.activity.passcodeView.textViewPin.setText("");
            return;
        }

        PasscodeHelper session = presenter.resourceHelper;
        // The second entry must equal the held one: 1234 then 1234 stores it, while 1234 then 1243
        // shows the error. newPasscode is kept after a mismatch, so later entries are still
        // checked against the first.
        boolean shouldFinish = (TextHelper.isEmpty(session.newPasscode) ? false : TextHelper.contentEquals(session.newPasscode, passcode));
        if (shouldFinish)
        {
            PasscodeHelper passcodeSession = presenter.resourceHelper;
            boolean isConfirm = presenter.isConfirm;
            KioskSettings.getInstance(passcodeSession.context).setPasscode(passcode, isConfirm);
            passcodeSession.appState.onPasscodeChanged();
            // Analytics records only the passcode length, and only when isConfirm is false.
            if (!presenter.isConfirm)
            {
                int length = passcode.length();
                Properties properties = new Properties();
                properties.put("passcodeLength", Integer.valueOf(length));
                SpAnalytics.track("Lock Enabled", properties);
            }
            presenter.activity.setResult(Activity.RESULT_OK);
            presenter.activity.finish();
            return;
        }
        else
        {
            presenter.activity.passcodeView.textViewPin.setText("");
            presenter.activity.passcodeTitle.setText(R.string.setting_passcode_error);
            presenter.activity.passcodeTitle.setTextColor(ColorCompat.getColor(presenter.activity, R.color.evleno_text_error));
            return;
        }
    }
}
