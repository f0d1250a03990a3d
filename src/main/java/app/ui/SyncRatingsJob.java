/*
 * Reconciles asset ratings between a local and a remote AssetStore as a background job. onRunJob
 * fetches the remote ratings. For each valid entry whose local copy differs in both rating and
 * timestamp, it writes the newer side over the older one, and it then pushes every local rating to
 * the remote store. Cancellation is checked after the fetch and after each local lookup, and it
 * ends the run with FAILURE. Scheduler submits a request that needs a network connection.
 */
package app.ui;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

public final class SyncRatingsJob extends AbstractJob {
    private final AssetStore localRepo;
    private final AssetStore remoteRepo;
    private static String tag;
    public static final Scheduler scheduler;

    public SyncRatingsJob(AssetStore assetLocalRepo, AssetStore assetRemoteRepo) {
        super();
        this.localRepo = assetLocalRepo;
        this.remoteRepo = assetRemoteRepo;
    }

    /**
     * Requires a connected network and enforces it, so the job does not run offline.
     */
    public static final JobRequest.Builder buildRequest(String tag) {
        JobRequest.Builder builder = new JobRequest.Builder(tag);
        builder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
        builder.setRequirementsEnforced(true);
        return builder;
    }

    @Override
    public final Job.Result onRunJob(Job.Params params) {
        Job.Result result = null;
        RatingsResponse ratings = this.remoteRepo.getStore();
        if (cancelled) {
            return Job.Result.FAILURE;
        } else {
            // An unsuccessful or empty remote reply skips all syncing and still ends in SUCCESS.
            if (ratings.success && !ratings.ratings.isEmpty()) {
                try {
                    Iterable<RatingEntry> ratingsCopy = ratings.ratings;
                    for (RatingEntry it : ratingsCopy) {
                        // Only entries with a non-negative rating and a positive timestamp take
                        // part; -1 is RatingEntry's unset rating.
                        if (it.rating >= 0 && it.lastUpdated > 0) {
                            AssetStore assetStore = this.localRepo;
                            String assetId = it.assetId;
                            RatingEntry localItem = assetStore.getItem(assetId);
                            if (cancelled) {
                                return Job.Result.FAILURE;
                            } else if (TextHelper.isEmpty(localItem.assetId)) {
                                continue;
                            } else {
                                int localRating = localItem.rating;
                                long localLastUpdated = localItem.lastUpdated;
                                // Equal ratings or equal timestamps count as in sync. Otherwise
                                // the later timestamp wins: remote 4 at 200 against local 3 at 300
                                // sends 3 to the remote store, while local 3 at 100 takes 4 with
                                // timestamp 200.
                                if (it.rating == localRating || it.lastUpdated == localLastUpdated) {
                                    continue;
                                } else if (localLastUpdated > it.lastUpdated) {
                                    // the local rating is newer: push it to the remote store
                                    assetStore = this.remoteRepo;
                                    assetId = it.assetId;
                                    assetStore.updatePosition(assetId, localRating, -1);
                                } else {
                                    AssetStore localStore = this.localRepo;
                                    String localAssetId = it.assetId;
                                    localStore.updatePosition(localAssetId, it.rating, it.lastUpdated);
                                }
                            }
                        }
                    }
                    // Every local rating is then pushed to the remote store, including ratings
                    // just copied from it.
                    ratingsCopy = this.localRepo.getAllItems();
                    for (RatingEntry assetRating : ratingsCopy) {
                        this.remoteRepo.updatePosition(assetRating.assetId, assetRating.rating, -1);
                    }
                } catch (Throwable ex) {
                    // Any error inside the loops is logged under tag and turns the result into
                    // FAILURE.
                    Logger.verbose(tag, ex.getMessage(), ex);
                    result = Job.Result.FAILURE;
                }
            }
            return result != null ? result : Job.Result.SUCCESS;
        }
    }

    static {
        tag = "SyncRatigsJob";
        scheduler = new Scheduler();
        tag = "SyncRatigsJob";
    }

    public static final class Scheduler {
        private Scheduler() {
        }

        /**
         * The execution window runs from 1 ms to 100 days after scheduling, under the tag from
         * AppJobCreator.
         */
        public static void schedule() {
            JobRequest request = buildRequest(AppJobCreator.getSyncRatingsTag())
                    .setExecutionWindow(
                            1,
                            TimeUnit.DAYS.toMillis( 100))
                    .build();
            AnalyticsHub.getInstance().schedule(request);
        }
    }
}
