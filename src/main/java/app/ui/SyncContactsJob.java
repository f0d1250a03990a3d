/*
 * Background job that syncs contacts and then showcases, checks for cancellation between the
 * steps, and asks for a reschedule if it is cancelled or fails. A static flag records whether a
 * run is in progress, and the nested Scheduler uses it to decide whether a new request replaces
 * the existing one.
 */
package app.ui;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

/**
 * Scheduling job for syncing contacts and showcases.
 */
public final class SyncContactsJob extends AbstractJob {

  private static String tag = "SyncContactsAndShowcase";

  private static boolean sRunning;

  /**
   * Container for a static-only scheduler functions
   */
  public static final Scheduler scheduler = new Scheduler();

  public static final JobRequest.Builder buildRequest(String jobTag) {
    JobRequest.Builder builder = new JobRequest.Builder(jobTag);
    builder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
    // With requirements enforced, the job runs only while a connected network is available.
    builder.setRequirementsEnforced(true);
    return builder;
  }

  @Override
  public final Job.Result onRunJob(Job.Params params) {
    Context c;

    try {
      sRunning = true;

      new ContactSyncController((c = getContext())).sync();

      if (cancelled) {
        sRunning = false;

        return Job.Result.RESCHEDULE;
      }

      ShowcaseSyncController showcaseSync =
          new ShowcaseSyncController((c = getContext()));

      if (cancelled) {
        sRunning = false;

        return Job.Result.RESCHEDULE;
      }

      showcaseSync.syncShowcases();
    } catch (Exception e) {
      Logger.warning(tag, e.getMessage(), e);

      sRunning = false;

      return Job.Result.RESCHEDULE;
    } finally {
      sRunning = false;

      c = getContext();

      c.getContentResolver().notifyChange(ContactProvider.contentUri, null);
    }

    return Job.Result.SUCCESS;
  }

  @Override
  protected final void onCancel(int id) {
    super.onCancel(id);
    sRunning = false;
  }

  @SuppressWarnings("WeakerAccess")
  public static final class Scheduler {

    private Scheduler() {}

    /**
     * Submits new job
     */
    public static void scheduleSync() {
      final JobRequest.Builder builder = SyncContactsJob.buildRequest(AppJobCreator.getSyncContactsAndShowcasesTag())
          .setExecutionWindow(1L, TimeUnit.DAYS.toMillis(100L));

      // When no run is in progress, the new request replaces a pending one with the same tag;
      // during a run it is added alongside it. The window lets it start anywhere from 1 ms to 100
      // days later.
      builder.setUpdateCurrent(!isRunning());

      final JobRequest request = builder.build();

      AnalyticsHub.getInstance().schedule(request);
    }
  }

  public static final boolean isRunning() {
    return sRunning;
  }
}
