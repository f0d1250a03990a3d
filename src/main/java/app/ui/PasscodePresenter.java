/*
 * Configures a passcode screen from the intent's TYPE extra by choosing a mode and a title string,
 * finishing the activity when the type is 0 or when a passcode check is asked for but no passcode
 * hash is stored.
 */
package app.ui;

import android.text.TextUtils;

import com.evleno.R;
import com.evleno.passcode.activities.PasscodeActivity;
import com.evleno.passcode.intents.PasscodeIntent;

public final class PasscodePresenter
{
    public PasscodeHelper resourceHelper;
    public PasscodeActivity activity;
    public boolean isConfirm;
    public int mode;

    public PasscodePresenter(PasscodeActivity activity, PasscodeIntent passcodeIntent)
    {
        this.resourceHelper = new PasscodeHelper(activity);
        this.activity = activity;

        int type = passcodeIntent.getIntExtra("TYPE", 0);
        if (type == 0)
        {
            Logger.verbose("PasscodePresenter", "Type in PasscodeIntent is invalid.");
            this.activity.finish();
        }

        // Type 4 falls through to the default case and selects mode 3 instead of 2.
        this.isConfirm = type == 4;

        int titleId;
        switch(passcodeIntent.getIntExtra("TYPE", 0))
        {
            case 1:
            {
                // Types 1, 2 and 5 need a stored passcode hash; without one the activity finishes
                // and the constructor returns before the title is set.
                if (TextUtils.isEmpty(KioskSettings.getInstance(resourceHelper.context).passcodeHash))
                {
                    Logger.warning("PasscodePresenter", "PasscodePresenter: No passcode was set!");
                    this.activity.finish();
                    return;
                }

                mode = 1;
                // Only type 1 also makes the screen non-cancellable.
                this.activity.canCancel = false;

                titleId = R.string.setting_passcode_enter;
                break;
            }
            case 2:
            {
                if (TextUtils.isEmpty(KioskSettings.getInstance(resourceHelper.context).passcodeHash))
                {
                    this.activity.finish();
                    return;
                }

                mode = 4;

                titleId = R.string.setting_passcode_enter;
                break;
            }
            case 5:
            {
                if (TextUtils.isEmpty(KioskSettings.getInstance(resourceHelper.context).passcodeHash))
                {
                    this.activity.finish();
                    return;
                }

                mode = 5;

                titleId = R.string.setting_passcode_enter;
                break;
            }
            default:
            {
                mode = isConfirm ? 3 : 2;

                // The title asks for a new passcode until the helper holds one, then asks for its
                // confirmation.
                if (TextHelper.isEmpty((CharSequence) resourceHelper.newPasscode))
                {
                    titleId = R.string.setting_passcode_new;
                }
                else
                {
                    titleId = R.string.setting_passcode_new_confirm;
                }
                break;
            }
        }

        // Reached only by the paths without an early return; the title text comes from
        // getAppNamedString for the chosen id.
        this.activity.passcodeTitle.setTextColor(DrawableLoader.getColor(this.activity, R.color.evleno_text_default));
        this.activity.passcodeTitle.setText(TextHelper.getAppNamedString(titleId));
    }
}
