/*
 * Base screen for signed-in users: anyone without a session is sent to the login screen. While the
 * screen is resumed, it listens for logout and organisation-check broadcasts. onResume starts a
 * repeating alarm that fires the check broadcast and registers LogoutReceiver, and onPause cancels
 * the alarm and unregisters, so the two must stay paired. A logout broadcast builds a single
 * warning dialog whose dismissal posts message 6, which handleUiMessage turns into a logout and a
 * jump to LoginActivity.
 */
package app.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;

import com.evleno.login.activity.LoginActivity;
import com.evleno.volley.Request;

import de.greenrobot.event.EventBusException;

public abstract class AuthenticatedActivity extends BaseActivity implements TextSink {
    private SyncFailureNotifier busSubscriber;
    private PendingIntent checkOrganisationIntent;
    private Dialog errorDialog;
    private BroadcastReceiver logoutReceiver;

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.busSubscriber = new SyncFailureNotifier(this);
        if (!SessionManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            // The original intent travels in the goto extra for LoginActivity. Calling finish()
            // inside onCreate sends the activity straight to onDestroy, so onStart, onResume and
            // the alarm setup below are skipped.
            intent.putExtra("goto", getIntent());
            startActivity(intent);
            finish();
            return;
        }
        // Request code 0 and the fixed action give every instance one matching PendingIntent, so
        // the cancel in onPause stops the alarm that checkOrganisation started. FLAG_IMMUTABLE
        // stops whoever sends it from filling in the intent.
        this.checkOrganisationIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.evleno.broadcast.CHECK_ORGANISATION"), PendingIntent.FLAG_IMMUTABLE);
    }

    @Override // android.app.Activity
    protected void onStart() {
        KioskSettings.getInstance(this).load();
        SyncFailureNotifier bus = this.busSubscriber;
        try {
            // A registration failure, such as registering the same subscriber twice, is only
            // logged and the activity carries on.
            EventBus.getDefault().register(bus, true);
        } catch (EventBusException e) {
            Logger.info("Bus", e.getMessage(), e);
        }
        super.onStart();
    }

    @Override // android.app.Activity
    protected void onStop() {
        SyncFailureNotifier bus = this.busSubscriber;
        try {
            EventBus.getDefault().unregister(bus);
        } catch (EventBusException e) {
            Logger.info("Bus", e.getMessage(), e);
        }
        super.onStop();
    }

    @Override // app.ui.BaseActivity
    protected final boolean isBackNavigationAllowed() {
        return true;
    }

    @Override // android.app.Activity
    protected void onResume() {
        KioskSettings.getInstance(this).load();
        super.onResume();
        checkOrganisation();
        // onPause unregisters the receiver and sets this field back to null, so each resume
        // normally builds a fresh receiver.
        if (this.logoutReceiver == null) {
            this.logoutReceiver = new LogoutReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evleno.broadcast.LOGOUT");
        intentFilter.addAction("com.evleno.broadcast.CHECK_ORGANISATION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The permission argument limits delivery to senders holding that permission. On
            // Android O and later the receiver is also registered with the exported flag.
            registerReceiver(this.logoutReceiver, intentFilter, "com.evleno.myexchange.permission.RECEIVE_BROADCASTS", null, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(this.logoutReceiver, intentFilter, "com.evleno.myexchange.permission.RECEIVE_BROADCASTS", null);
        }
    }

    @Override // android.app.Activity
    protected void onPause() {
        super.onPause();
        ((AlarmManager) getSystemService("alarm")).cancel(this.checkOrganisationIntent);
        if (this.logoutReceiver != null) {
            unregisterReceiver(this.logoutReceiver);
            this.logoutReceiver = null;
        }
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        CollectionBundle.dismissAll(this, this.errorDialog);
        super.onDestroy();
    }

    @Override // android.app.Activity
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // A null title throws NullPointerException at toString(). When an action bar is present,
        // it gets the plain String form.
        String cleanTitle = title.toString();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(cleanTitle);
        }
    }

    @Override // app.ui.TextSink
    public final void setToolbarTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override // app.ui.BaseActivity
    protected final void handleUiMessage(Message message) {
        // Messages that arrive after finish() are dropped. Message 6 flushes pending device events
        // before the session is cleared, then opens LoginActivity and closes this screen.
        if (!isFinishing()) {
            switch (message.what) {
                case 6:
                    DeviceEventTracker.getInstance().flush();
                    SessionManager.logout(this);
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                    return;
                default:
                    super.handleUiMessage(message);
                    return;
            }
        }
    }

    protected final void sendLogoutMessage() {
        // Routes the logout through the handler so it runs on the UI message loop and is ignored
        // once the activity is finishing.
        if (0L > 0L) {
            this.handler.sendEmptyMessageDelayed(6, 300L);
        } else {
            this.handler.sendEmptyMessage(6);
        }
    }

    protected final void showMessageDialog(int titleRes, int messageRes) {
        // The dialog is built only once: while errorDialog is set, later logout broadcasts change
        // nothing. Dismissing it posts the logout message, so the user is logged out only after
        // closing the warning.
        if (this.errorDialog == null) {
            DeviceEventTracker.getInstance().flush();
            DialogConfig config = new DialogConfig(this);
            Activity activity = config.activity;
            int themeRes = config.themeRes;
            this.errorDialog = new WarningDialog(activity, themeRes)
                    .setTitleId(titleRes)
                    .setMessageText(TextHelper.getAppNamedString(messageRes))
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override // android.content.DialogInterface.OnDismissListener
                        public final void onDismiss(DialogInterface dialogInterface) {
                            AuthenticatedActivity.this.sendLogoutMessage();
                            dialogInterface.dismiss();
                        }
                    })
                    .create();
        }
    }

    /**
     * Asks at once, and then every 15 minutes while this screen is resumed, whether the organisation
     * and the user's details changed (the receiver queues both requests); onPause cancels it.
     */
    private void checkOrganisation() {
        ((AlarmManager) getSystemService("alarm")).setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, this.checkOrganisationIntent);
    }

    final class LogoutReceiver extends BroadcastReceiver {
        private AuthenticatedActivity outer;

        private LogoutReceiver() {
            this.outer = AuthenticatedActivity.this;
        }

        LogoutReceiver(byte b) {
            this();
        }

        @Override // android.content.BroadcastReceiver
        public final void onReceive(Context context, Intent intent) {
            // A check broadcast, from the alarm or any permitted sender, queues two requests on
            // the shared client's queue: requestCode 14 for the organisation call and 15 for the
            // user-details post.
            if ("com.evleno.broadcast.CHECK_ORGANISATION".equals(intent.getAction())) {
                V3ApiClient manager = V3ApiClient.Holder.instance;
                Request request = new OrganisationCall();
                request.requestCode = 14;
                manager.requestQueue.add(request);
                V3ApiClient manager2 = V3ApiClient.Holder.instance;
                Request request2 = new PostUserDetailsCall(context);
                request2.requestCode = 15;
                manager2.requestQueue.add(request2);
            } else if ("com.evleno.broadcast.LOGOUT".equals(intent.getAction())) {
                // Type 1 shows the feature-set logout text. Any other value, including a missing
                // extra read as -1, shows the general forced-logout message.
                switch (intent.getIntExtra("type", -1)) {
                    case 1:
                        this.outer.showMessageDialog(com.evleno.R.string.force_logout_featureset_title, com.evleno.R.string.force_logout_featureset);
                        return;
                    default:
                        this.outer.showMessageDialog(com.evleno.R.string.app_name, com.evleno.R.string.force_logout);
                        return;
                }
            }
        }
    }
}
