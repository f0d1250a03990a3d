package app.ui;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.evernote.android.job.JobRequest;

/**
 * Scheduler proxy for API 24 and up, where JobInfo periodic jobs accept a flex window.
 */
@TargetApi(value = 24)
public class JobProxy24
extends JobSchedulerProxy {
    public JobProxy24(Context context) {
        this(context, "JobProxy24");
    }

    public JobProxy24(Context context, String tag) {
        super(context, tag);
    }

    @Override
    public final void plantPeriodic(JobRequest jobRequest) {
        // This path should not be reached when flex is supported. It is logged and then still
        // handled by the parent.
        JobLogger jobLogger = this.logger;
        jobLogger.log(5, jobLogger.tag, "plantPeriodicFlexSupport called although flex is supported", null);
        super.plantPeriodic(jobRequest);
    }

    @Override
    public final boolean isPlanted(JobRequest jobRequest) {
        // Any failure, including a missing scheduler service, counts as not planted. A null
        // exception message is replaced so the log always gets text.
        try {
            return this.isPlatformJobScheduled(((JobScheduler)this.context.getSystemService("jobscheduler")).getPendingJob(jobRequest.ˏ.ॱ), jobRequest);
        }
        catch (Exception exception) {
            JobLogger jobLogger = this.logger;
            String message = exception.getMessage();
            if (message == null) {
                message = "empty message";
            }
            jobLogger.log(6, jobLogger.tag, message, exception);
            return false;
        }
    }

    @Override
    protected final JobInfo.Builder applyPeriodic(JobInfo.Builder builder, long intervalMs, long flexMs) {
        // Uses the two-argument setPeriodic, which applies the flex window directly.
        return builder.setPeriodic(intervalMs, flexMs);
    }

    @Override
    public int convertNetworkType(JobRequest.NetworkType networkType) {
        // NOT_ROAMING maps to 3, JobInfo.NETWORK_TYPE_NOT_ROAMING, which exists from API 24. Every
        // other type is left to the parent.
        switch (networkType) {
            default: {
                return super.convertNetworkType(networkType);
            }
            case NOT_ROAMING: 
        }
        return 3;
    }
}
