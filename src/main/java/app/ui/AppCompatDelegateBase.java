package app.ui;

import android.content.Context;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.SupportActionModeWrapper;
import android.view.ActionMode;
import android.view.Window;

import java.util.Calendar;

/**
 * Base of the app's AppCompat delegates: runs a window through AppCompat's own delegate, lets a
 * subclass wrap the window callback and map night modes, and starts framework action modes as
 * support action modes.
 */
abstract class AppCompatDelegateBase {
    final Context context;
    final Window window;
    final AppCompatDelegate delegate;

    AppCompatDelegateBase(final Context context, final Window window, final AppCompatCallback callback) {
        this.context = context;
        this.window = window;
        delegate = AppCompatDelegate.create(context, window, callback);
        window.setCallback(wrapWindowCallback(window.getCallback()));
    }

    Window.Callback wrapWindowCallback(final Window.Callback callback) {
        return callback;
    }

    /** Auto mode follows the clock (night from 22:00 to 6:00); other modes stay as given. */
    int resolveNightMode(final int mode) {
        if (mode == AppCompatDelegate.MODE_NIGHT_AUTO) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            return hour < 6 || hour >= 22 ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
        }
        return mode;
    }

    boolean isNightModeActive() {
        return resolveNightMode(AppCompatDelegate.getDefaultNightMode()) == AppCompatDelegate.MODE_NIGHT_YES;
    }

    ActionMode createActionMode(final ActionMode.Callback callback) {
        SupportActionModeWrapper.CallbackWrapper wrapper = new SupportActionModeWrapper.CallbackWrapper(context, callback);
        android.support.v7.view.ActionMode supportMode = delegate.startSupportActionMode(wrapper);
        return supportMode != null ? wrapper.getActionModeWrapper(supportMode) : null;
    }
}
