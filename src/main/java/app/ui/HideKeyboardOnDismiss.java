/*
 * Hides the soft keyboard when a dialog opened from GeneralSettingsFragment closes, using the
 * window token of the activity's decor view.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

@SuppressWarnings("all")
final class HideKeyboardOnDismiss implements DialogInterface.OnDismissListener {
    private final GeneralSettingsFragment fragment;

    public HideKeyboardOnDismiss(GeneralSettingsFragment generalSettingsFragment) {
        this.fragment = generalSettingsFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            // Nothing happens when the fragment is detached or the window has no token yet,
            // because hideSoftInputFromWindow needs a token.
            IBinder iBinder = activity.getWindow().getDecorView().getWindowToken();
            if (activity != null && iBinder != null) {
                // "input_method" is the input method service name, so the cast to
                // InputMethodManager holds.
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
                inputMethodManager.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
