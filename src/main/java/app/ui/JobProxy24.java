/*
 * Job proxy for API 24 and up that builds on the API 21 proxy, using the platform's native flex
 * periods and its pending-job lookup by id.
 */
package app.ui;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.evernote.android.job.JobRequest;

@TargetApi(value = 24)
public class JobProxy24
extends com.evernote.android.job.v21.JobProxy21 {
    public JobProxy24(Context context) {
        this(context, "JobProxy24");
    }

    public JobProxy24(Context context, String tag) {
        super(context, tag);
    }

    @Override
    public final void plantPeriodicFlexSupport(JobRequest jobRequest) {
        // Flex is passed straight to JobInfo.Builder.setPeriodic in createBuilderPeriodic, so
        // reaching this fallback is logged as a warning before delegating.
        this.mCat.w("plantPeriodicFlexSupport called although flex is supported");
        super.plantPeriodicFlexSupport(jobRequest);
    }

    @Override
    public final boolean isPlatformJobScheduled(JobRequest jobRequest) {
        try {
            // Any failure in the scheduler lookup is logged, with a fallback message when the
            // exception has none, and the job is then reported as not scheduled.
            return this.isJobInfoScheduled(((JobScheduler)this.mContext.getSystemService("jobscheduler")).getPendingJob(jobRequest.getJobId()), jobRequest);
        }
        catch (Exception exception) {
            String message = exception.getMessage();
            if (message == null) {
                message = "empty message";
            }
            this.mCat.e(exception, message);
            return false;
        }
    }

    @Override
    protected final JobInfo.Builder createBuilderPeriodic(JobInfo.Builder builder, long intervalMs, long flexMs) {
        return builder.setPeriodic(intervalMs, flexMs);
    }

    @Override
    public int convertNetworkType(JobRequest.NetworkType networkType) {
        switch (networkType) {
            default: {
                return super.convertNetworkType(networkType);
            }
            // NOT_ROAMING falls out of the switch and returns 3, JobInfo's
            // NETWORK_TYPE_NOT_ROAMING; every other type uses the API 21 mapping.
            case NOT_ROAMING: 
        }
        return 3;
    }
}
