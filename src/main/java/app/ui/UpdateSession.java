/*
 * Runs the follow-up requests after a sync on a background FinishTask, then notifies
 * finishListener on the main thread. The steps run in this order: a PostUserDetailsCall unless
 * skipReport is set, a request built from the user's API key and organisation alias, and a summary
 * request. After those come recording a report timestamp, a collection sync, and scheduling a
 * ratings sync job. Each network step logs and swallows its own VolleyError, so later steps still
 * run. FinishTask is an inner class and must be created from an UpdateSession instance.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.model.SPUserInfo;
import com.evleno.sync.updater.SyncCanceledException;
import com.evleno.volley.VolleyError;
import com.evleno.volley.toolbox.Params;

/**
 * Sequence of requests that have to be performed after Sync completes
 */
public final class UpdateSession {
    final Context context;
    /**
     * requestQueue carries only the user-details post; resultHandler carries the remaining
     * requests and is handed to the collection sync.
     */
    final V3ApiClient requestQueue;
    final V3ApiClient resultHandler;
    public OnFinishListener finishListener;
    final SessionSource session;
    /**
     * Only a positive value is sent as update_complete; zero or a negative value sends the report
     * without it.
     */
    final long updateId;
    final boolean skipReport;
    final CancelFlag progressTracker;

    public UpdateSession(final Context context, final V3ApiClient requestQueue, final V3ApiClient resultHandler,
                         final SessionSource session, final long updateId, final boolean skipReport,
                         final CancelFlag progressTracker) {
        this.context = context;
        this.requestQueue = requestQueue;
        this.resultHandler = resultHandler;
        this.session = session;
        this.updateId = updateId;
        this.skipReport = skipReport;
        this.progressTracker = progressTracker;
    }

    @SuppressLint("StaticFieldLeak")
    public final class FinishTask extends AsyncTask<Void, Void, Void> {
        @NonNull
        private UpdateSession owner = UpdateSession.this;

        @Nullable
        @Override
        protected Void doInBackground(Void[] objects) {
            return doUpdate();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // finishListener must be set by the time the task finishes; a cancellation the
                // listener throws is logged rather than rethrown.
                owner.finishListener.onFinished();
            } catch (final SyncCanceledException e) {
                Logger.warning("UpdateFinisher", "Sync was canceled");
            }
        }

        @Nullable
        private Void doUpdate() {
            try {
                // If the flag reports cancellation, the resulting SyncCanceledException skips
                // every remaining step through the outer catch.
                owner.progressTracker.throwIfCancelled();
                if (!owner.skipReport) {
                    try {
                        final Params requestParams = new Params();
                        if (owner.updateId > 0) {
                            requestParams.put("update_complete", owner.updateId);
                        }
                        owner.requestQueue.execute(new PostUserDetailsCall(owner.context), requestParams);
                    } catch (final VolleyError volleyError) {
                        Logger.warning("UpdateFinisher", volleyError.getMessage(), volleyError);
                    }
                }
                // This is the last cancellation check, so once the API requests begin, the rest of
                // the sequence runs unless a later step throws SyncCanceledException itself.
                owner.progressTracker.throwIfCancelled();
                try {
                    SPUserInfo userInfo = owner.session.getUserInfo();
                    BaseParamCall request = V3ApiClient.createV3Request(userInfo.apiKey, userInfo.organisationAlias);
                    owner.resultHandler.execute(request);
                } catch (final VolleyError volleyError) {
                    Logger.warning("UpdateFinisher", volleyError.getMessage(), volleyError);
                }
                try {
                    final SummaryRequest summaryRequest = new SummaryRequest();
                    owner.resultHandler.execute(summaryRequest);
                } catch (VolleyError volleyError) {
                    Logger.warning("UpdateFinisher", volleyError.getMessage(), volleyError);
                }
                // The timestamp is recorded even when the requests above failed, because their
                // errors were swallowed.
                new GetAnnouncementApiCall.SettingsStore(owner.context, owner.session).getTimeSettings()
                        .setTimestampNow("showcase_report_reports");

                new CollectionSyncController(owner.context, owner.session, owner.resultHandler).sync(false);

                SyncRatingsJob.Scheduler.schedule();
            } catch (final SyncCanceledException e) {
                // Cancelling the task makes AsyncTask skip onPostExecute, so finishListener is not
                // notified after a cancelled sync.
                cancel(true);
            }
            return null;
        }
    }

    public interface OnFinishListener {
        void onFinished() throws SyncCanceledException;
    }
}
