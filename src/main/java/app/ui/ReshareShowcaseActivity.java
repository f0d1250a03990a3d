/*
 * Screen for adding recipients to an existing showcase report. createIntent stores the report
 * under "showcase_report". onCreate finishes at once if the report is missing; otherwise it
 * prefills the title and message. doSend checks connectivity, runs a ShowcaseReportTask serially
 * and shows a blocking progress dialog, and the task reports back through onSuccess or onError.
 * listener is set on send and cleared in onDestroy, and both callbacks return early while it is
 * null. Error code "4029" offers to restore access and then resubmit; any other error offers a
 * retry.
 */
package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.segment.analytics.Properties;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evleno.R;
import com.evleno.share.activities.AbstractShareShowcaseActivity;
import com.evleno.share.contacts.ShareContact;
import com.evleno.showcasereports.model.ShowcaseReport;
import com.evleno.volley.VolleyError;

import java.util.List;

public class ReshareShowcaseActivity extends AbstractShareShowcaseActivity implements ShowcaseReportTask.Callback {
    public static Intent createIntent(@NonNull final Context context, @NonNull final ShowcaseReport report) {
        final Intent intent = new Intent(context, ReshareShowcaseActivity.class);
        intent.putExtra("showcase_report", report);
        return intent;
    }

    /**
     * Filled in onCreate; it is non-null only once onCreate has passed the null check.
     */
    @NonNull
    ShowcaseReport showcaseReport;

    @Nullable
    private Dialog                     progressDialog;
    @Nullable
    private ShowcaseReportTask.Callback listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate may already have finished the activity, and then nothing else is set up.
        if (this.isFinishing()) { return; }
        this.showcaseReport = this.getIntent().getParcelableExtra("showcase_report");
        if (this.showcaseReport == null) {
            this.finish();
        } else {
            // The body is prefilled only with a non-empty message; the title always goes into
            // the title field and the title bar.
            if (!TextUtils.isEmpty(this.showcaseReport.message)) {
                this.editTextBody.setText(this.showcaseReport.message);
            }
            this.editTextTitle.setText(this.showcaseReport.title);
            final String title = this.showcaseReport.title;
            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().setTitle(title);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing listener makes any later task result a no-op, and the progress dialog is
        // dismissed.
        listener = null;
        CollectionBundle.dismissAll(this, this.progressDialog);
    }

    @Override
    @LayoutRes
    public final int onSlideRequested() {
        return R.layout.include_reshare_showcase;
    }

    @Override
    public final void anyToolbarShown() {
    }

    @Override
    public final void doSend(final String shareMessage,
                                final List<ShareContact> recipients,
                                final boolean shouldNotifyRecipients,
                                final String presentationTitle,
                                final String presentationDescription) {

        // The shared NetworkHelper is created on first use with this activity.
        if (NetworkHelper.instance == null) {
            NetworkHelper.instance = new NetworkHelper(this);
        }

        if (NetworkHelper.instance.isOnline()) {
            listener = this;
            AsyncTaskExecutors.executeSerial(
                    new ShowcaseReportTask(listener, showcaseReport, shareMessage, recipients, presentationTitle,
                                           presentationDescription, shouldNotifyRecipients), new Context[]{this});
            // The last two flags make the dialog indeterminate and not cancelable, so it stays
            // until a callback dismisses it.
            this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.si_reshare_loading), true, false);
        } else {
            // When offline, only a warning dialog is shown and no task is started.
            final DialogConfig dialogConfig = new DialogConfig(this);
            new WarningDialog(dialogConfig.activity, dialogConfig.themeRes).setTitleId(R.string.si_detail_add_recipient).setMessageId(R.string.si_reshare_failed_connection).show();
        }
    }


    @Override
    public final void onSuccess() {
        if (listener == null) { return; }
        CollectionBundle.dismissAll(this, this.progressDialog);

        final Properties properties = new Properties();
        properties.put("Showcase", this.showcaseReport.evlenoId);

        SpAnalytics.track("Activities: " + "Add recipient", properties);

        // Success closes the screen with RESULT_SHOWCASE_REPORT.
        this.finishWithResult(RESULT_SHOWCASE_REPORT);
    }

    @Override
    public final void onError(@NonNull final String errorCode) {
        if (listener == null) { return; }
        CollectionBundle.dismissAll(this, this.progressDialog);
        final DialogConfig dialogConfig = new DialogConfig(this);

        // Only the exact code "4029" leads to the restore-access dialog; any other code, including
        // "", leads to the retry dialog.
        if (TextHelper.contentEquals("4029", errorCode)) {
            final ReshareShowcaseActivity reshareActivity = ReshareShowcaseActivity.this;
            new ConfirmDialog(dialogConfig.activity, dialogConfig.themeRes).
                    setTitleId(R.string.si_detail_access_revoked).
                    setMessageId(R.string.si_detail_reenable_access_request).
                    setPositiveButtonId(R.string.si_detail_unrevoke).
                    setNegativeButtonId(android.R.string.cancel).

                    setListener(new ThumbnailIcons() {
                        @Override
                        public final boolean onPositiveClick(DialogInterface dialog) {
                            // The request carries the report id, the showcase id and 0L.
                            final CatalogRevokedAtRequest request = new CatalogRevokedAtRequest(reshareActivity.showcaseReport.reportId,
                                                                                                reshareActivity.showcaseReport.evlenoId,
                                                                                                0L);
                            request.responseListener = new Response.ResponseListener() {
                                @Override
                                public final void onResponse(final Object response) {
                                    // The report is resubmitted only for a non-null response while
                                    // the report is still set.
                                    if (response != null && reshareActivity.showcaseReport != null)
                                    {
                                        reshareActivity.submit();
                                    }
                                }
                            };

                            final V3ApiClient client = V3ApiClient.getInstance();
                            request.requestCode = 93;
                            client.requestQueue.add(request);
                            // A failed restore calls onError with "", which shows the retry
                            // dialog, unless the activity is already destroyed.
                            request.errorListener = new Response.ErrorListener() {
                                @Override
                                public final void onError(final VolleyError error) {
                                    reshareActivity.onError("");
                                }
                            };

                            final ShowcaseReport report = reshareActivity.showcaseReport;
                            final Properties properties = new Properties();
                            properties.put("Showcase", report.evlenoId);
                            // The event records the access as no longer revoked, and it is sent
                            // when the button is tapped, before the request completes.
                            properties.put("Revoked", Boolean.FALSE);
                            SpAnalytics.track("Activities: " + "Revoked Showcase Access", properties);
                            return true;
                        }
                    }).show();
        } else {
            final ReshareShowcaseActivity reshareActivity = this;
            new ConfirmDialog(dialogConfig.activity, dialogConfig.themeRes)
                    .setTitleId(R.string.si_detail_add_recipient)
                    .setMessageId(R.string.si_reshare_failed)
                    .setPositiveButtonId(R.string.download_original_error_try_again)
                    .setNegativeButtonId(android.R.string.cancel).

                    setListener(new ThumbnailIcons() {
                        @Override
                        public final boolean onPositiveClick(DialogInterface dialog) {
                            // Retry resubmits through submit.
                            reshareActivity.submit();
                            return true;
                        }
                    }).show();

        }
    }
}
