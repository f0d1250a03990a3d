package app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.evleno.passcode.intents.PasscodeIntent;

import app.ui.KioskSettings;

/**
 * Starts and ends kiosk mode for the shown asset. Kiosk mode needs a passcode: without one the
 * user first sets it (request 1280), and ending asks for it (request 1024). The kiosk channel id
 * lives in the navigation state (empty outside kiosk mode).
 */
public final class KioskManager {
    /** Kiosk id used when the asset was not opened through a channel. */
    static final String SINGLE_ASSET = "asset";

    /** Set by a passcode set up for kiosk mode; the host starts kiosk mode once it resumes. */
    public static boolean kioskStartPending;

    private final Context context;
    public Activity activity;
    public Listener listener;
    public boolean pendingToggle;
    public Dialog dialog;
    private boolean kioskStarted;

    public interface Listener {
        void onToggle(boolean kioskStarted);
    }

    public KioskManager(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    public void start(String channelId) {
        KioskSettings state = KioskSettings.getInstance(context);
        if (TextUtils.isEmpty(state.passcodeHash)) {
            if (activity != null) {
                activity.startActivityForResult(new PasscodeIntent(activity, 3), 1280);
            }
            return;
        }
        state.viewTypeBeforeKioskMode = state.viewType;
        state.kioskChannelId = TextUtils.isEmpty(channelId) ? SINGLE_ASSET : channelId;
        state.save();
        toggled(true);
    }

    public void end() {
        if (activity != null) {
            activity.startActivityForResult(new PasscodeIntent(activity, 1), 1024);
        }
    }

    /** The passcode was entered: kiosk mode ends and the view mode from before it comes back. */
    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode == 1024 && resultCode == Activity.RESULT_OK) {
            KioskSettings state = KioskSettings.getInstance(context);
            state.kioskChannelId = "";
            state.viewType = state.viewTypeBeforeKioskMode;
            state.save();
            toggled(false);
        }
    }

    private void toggled(boolean started) {
        kioskStarted = started;
        if (listener != null) {
            listener.onToggle(started);
        } else {
            pendingToggle = true;
        }
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onToggle(kioskStarted);
        }
    }
}
