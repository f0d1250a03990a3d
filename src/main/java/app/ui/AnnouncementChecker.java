/*
 * Requests fresh organisation and user details about every ten minutes while a user is logged in
 * and the device is online, then posts bus events so listeners can refresh. start reads the last
 * check time from GetAnnouncementApiCall.SettingsStore. It then either schedules an
 * AnnouncementPoller on the shared Handler for the rest of the interval or runs one at once. Each
 * poller run takes a snapshot of the organisation's tint settings and queues the organisation
 * call. Only when that call succeeds does it queue the user details call. The run then reposts
 * itself ten minutes later.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;

import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.events.TintColorUpdatedEvent;
import com.evleno.login.model.UserDetails;
import com.evleno.session.events.SPOrganisationUpdatedEvent;
import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;

public final class AnnouncementChecker
{
    /**
     * Single shared instance created by getInstance; every later caller gets this object with the
     * first caller's context.
     */
    private static AnnouncementChecker instance = null;
    /**
     * Tint settings captured at the start of a poller run and compared in the user details
     * callback to decide whether the tint changed.
     */
    boolean tintEnabled;
    int tintColor;
    public Context context;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that first
     * calls getInstance, and every poller run executes there.
     */
    public Handler handler = new Handler();
    /**
     * The poller most recently scheduled; start treats null as "no poll chain scheduled yet".
     */
    public AnnouncementPoller poller;

    private AnnouncementChecker(Context context)
    {
        this.context = context;
    }

    /**
     * Synchronized so two threads cannot create two instances; the context argument is ignored
     * once the instance exists.
     */
    public static synchronized AnnouncementChecker getInstance(Context context)
    {
        if (instance == null) {
            instance = new AnnouncementChecker(context);
        }
        return instance;
    }

    public final void start(boolean forced)
    {
        long lastCheck = new GetAnnouncementApiCall.SettingsStore(this.context, SessionManager.getInstance()).getTimeSettings().getLastUserCheckerCall();
        // 600000 ms is ten minutes. Example: a last check at 1,000,000 and now at 1,300,000 give a
        // threshold of 1,600,000, so the check is not due.
        boolean due = System.currentTimeMillis() >= lastCheck + 600000L;
        if (!due && !forced) {
            // When the check is not due and a poller is already scheduled, nothing happens, so
            // repeated calls don't stack extra chains.
            if (this.poller == null) {
                // Waits only for the rest of the interval: with the numbers above, 1,600,000 -
                // 1,300,000 = 300,000 ms. Math.max turns a negative result into zero.
                int delay = Math.max(0, (int) (new GetAnnouncementApiCall.SettingsStore(this.context, SessionManager.getInstance()).getTimeSettings().getLastUserCheckerCall() + 600000L - System.currentTimeMillis()));
                this.handler.removeCallbacks(this.poller);
                this.poller = null;
                this.poller = new AnnouncementPoller();
                this.handler.postDelayed(this.poller, delay);
            }
            return;
        }

        // Due or forced: drops any pending run of the previous poller so its self-rescheduling
        // chain ends, then starts a new one with no delay.
        this.handler.removeCallbacks(this.poller);
        this.poller = null;
        this.poller = new AnnouncementPoller();
        this.handler.postDelayed(this.poller, 0);
    }

    public final class AnnouncementPoller implements Runnable
    {
        private AnnouncementChecker owner;

        private AnnouncementPoller() {
            this.owner = AnnouncementChecker.this;
        }

        /**
         * Skips the network work when logged out or offline but always reschedules itself, so
         * polling resumes by itself after login or reconnection.
         */
        @Override
        public final void run() {
            final AnnouncementChecker checker = this.owner;
            final Context context = this.owner.context;
            // Captured before the requests are queued, so the stored check time is when the poll
            // started, not when responses arrived.
            long now = System.currentTimeMillis();
            if (SessionManager.getInstance().isLoggedIn()) {
                if (NetworkHelper.instance == null) {
                    NetworkHelper.instance = new NetworkHelper(context);
                }

                if (NetworkHelper.instance.isOnline()) {
                    Organisation organisation = SessionManager.getInstance().getOrganisation();
                    checker.tintEnabled = organisation.tintColorEnabled;
                    checker.tintColor = organisation.tintColor;
                    // The organisation response object itself is never read; its success only
                    // triggers the user details request.
                    Request request = new OrganisationCall();
                    request.responseListener = new BaseCallback()
                    {
                        @Override
                        public final void onResponse(Object response) {
                            Request userRequest = new PostUserDetailsCall(context);
                            userRequest.responseListener = new BaseCallback()
                            {
                                @Override
                                public final void onResponse(Object response) {
                                    UserDetails details = (UserDetails) response;
                                    // Stores the new details in the session first, so the
                                    // organisation read below and the event's listeners see the
                                    // updated values.
                                    SessionManager.updateUserDetails(MainApplication.getInstance().getApplicationContext(), details);
                                    EventBus.getDefault().post(new SPOrganisationUpdatedEvent());
                                    Organisation updated = SessionManager.getInstance().getOrganisation();
                                    if (checker.tintEnabled != updated.tintColorEnabled || checker.tintColor != updated.tintColor) {
                                        EventBus.getDefault().post(new TintColorUpdatedEvent());
                                    }
                                }

                                @Override
                                public final void onError(VolleyError error) {
                                    Logger.warning("UserChecker", "Error when getting the user details" + error);
                                }
                            };
                            RequestExecutor executor = V3ApiClient.Holder.instance;
                            userRequest.requestCode = 15;
                            executor.requestQueue.add(userRequest);
                        }

                        @Override
                        public final void onError(VolleyError error) {
                            Logger.warning("UserChecker", "Error when getting the organisation info" + error);
                        }
                    };
                    RequestExecutor executor = V3ApiClient.Holder.instance;
                    request.requestCode = 14;
                    executor.requestQueue.add(request);
                    // Recorded as soon as the requests are queued, so a failed request still waits
                    // the full interval before the next due check.
                    new GetAnnouncementApiCall.SettingsStore(checker.context, SessionManager.getInstance()).getTimeSettings().setLastUserCheckerCall(now);
                }
            }

            // Reposts this same runnable ten minutes after every run, whether or not any requests
            // were sent.
            checker.handler.postDelayed(this, 600000L);
        }
    }
}
