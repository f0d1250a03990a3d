/*
 * Extends the AppCompat delegate so that window callbacks are wrapped in NightModeCallback. That
 * wrapper builds primary action modes through createActionMode while night mode is active, and
 * defers to the wrapped callback otherwise. resolveNightMode reports -1 instead of a resolved mode
 * when both the requested mode and the system UiModeManager are on auto.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.view.WindowCallbackWrapper;
import android.view.ActionMode;
import android.view.Window;

class NightModeDelegate extends AppCompatDelegateBase {

    private final UiModeManager uiModeManager;

    NightModeDelegate(final Context context, final Window window, final AppCompatCallback callback) {
        super(context, window, callback);
        uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
    }

    @Override
    Window.Callback wrapWindowCallback(final Window.Callback callback) {
        return new NightModeCallback(callback);
    }

    @Override
    int resolveNightMode(int mode) {
        // Auto mode (= 0) while the system is on auto as well
        if (mode == 0 && uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_AUTO)
            // Report -1 instead of resolving the mode here
            return -1;

        return super.resolveNightMode(mode);
    }

    class NightModeCallback extends WindowCallbackWrapper {

        NightModeCallback(final Window.Callback wrapped) {
            super(wrapped);
        }

        // This overrides the default ActionMode inflation
        @Override
        public ActionMode onWindowStartingActionMode(final ActionMode.Callback callback) {
            // Always returns null without consulting the wrapped callback, so only the typed
            // overload below can produce an action mode.
            return null;
        }

        // This re-wraps the callback of our modified ActionMode with the delegate's version
        @Override
        public ActionMode onWindowStartingActionMode(final ActionMode.Callback callback, final int type) {
            if (!isNightModeActive()) return super.onWindowStartingActionMode(callback, type);

            // Only TYPE_PRIMARY is built by the delegate; floating and other types fall through to
            // the wrapped callback.
            switch (type) {
                case ActionMode.TYPE_PRIMARY:
                    return createActionMode(callback);
            }

            return super.onWindowStartingActionMode(callback, type);
        }

    }

}
