/*
 * Maps a job tag string to a newly built job instance of the scheduling library's Job type. The
 * eight tag strings sit in static fields and are exposed through static getters, so code that
 * schedules a job and this creator read the same value. create compares the incoming tag with each
 * field in turn and builds one new job on every call. A tag that matches none of them yields null.
 * COMPANION is a single shared ConstructorToken instance.
 */
package app.ui;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evleno.personalcontent.service.PersonalChannelUploadJob;

public final class AppJobCreator implements JobFactory
{
    /**
     * These values are the keys create matches against, so changing one changes which scheduled
     * work resolves to which job.
     */
    private static String syncDeviceEventsTag = "syncDeviceEventsJob";
    private static String insertDeviceEventTag = "insertDeviceEventJob";
    private static String syncRatingsTag = "syncRatingsJob";
    private static String syncCollectionsTag = "syncCollectionsJob";
    private static String syncContactsAndShowcasesTag = "syncContactsAndShowcasesJob";
    private static String uploadPersonalContentTag = "uploadPersonalContentJob";
    private static String downloadPersonalContentTag = "downloadPersonalContentJob";
    private static String syncPersonalChannelTag = "syncPersonalChannelJob";

    public static final ConstructorToken COMPANION = new ConstructorToken((byte) 0);

    public static final String getDownloadPersonalContentTag() {
        return downloadPersonalContentTag;
    }




    public static final String getSyncDeviceEventsTag() {
        return syncDeviceEventsTag;
    }




    public static final String getSyncContactsAndShowcasesTag() {
        return syncContactsAndShowcasesTag;
    }




    public static final String getInsertDeviceEventTag() {
        return insertDeviceEventTag;
    }




    public static final String getSyncCollectionsTag() {
        return syncCollectionsTag;
    }




    public static final String getSyncRatingsTag() {
        return syncRatingsTag;
    }




    public static final String getUploadPersonalContentTag() {
        return uploadPersonalContentTag;
    }




    public static final String getSyncPersonalChannelTag() {
        return syncPersonalChannelTag;
    }



    @Override
    public Job create( String tag) {
        // The tag is passed to this check before any comparison is made.
        Preconditions.checkParameterIsNotNull(tag, "tag");

        Job job = null;
        // A tag such as syncRatingsJob fails the first two comparisons, falls into the else branch
        // and is matched there against syncRatingsTag.
        if (Preconditions.areEqual(tag, syncDeviceEventsTag)) {
            job = new UserDataSyncJob();
        } else if (Preconditions.areEqual(tag, insertDeviceEventTag)) {
            job = new DeviceEventJob();
        } else {
            Context context;
            AssetStore localRepo;
            AssetStore remoteRepo;
            // Ratings is the only branch that injects collaborators into its job. It builds a
            // local repository on the application instance and a remote ratings repository.
            if (Preconditions.areEqual(tag, syncRatingsTag)) {
                context = MainApplication.getInstance();


                localRepo = new AssetRatingRepository(context);
                remoteRepo = new PresenterContract.RatingsRepository();
                job = new SyncRatingsJob(localRepo, remoteRepo);
            } else if (Preconditions.areEqual(tag, syncCollectionsTag)) {
                job = new AnnouncementSyncJob();
            } else if (Preconditions.areEqual(tag, syncContactsAndShowcasesTag)) {
                job = new SyncContactsJob();
            } else if (Preconditions.areEqual(tag, uploadPersonalContentTag)) {
                job = new PersonalChannelUploadJob();
            } else if (Preconditions.areEqual(tag, downloadPersonalContentTag)) {
                job = new DownloadService();
            } else if (Preconditions.areEqual(tag, syncPersonalChannelTag)) {
                job = new SyncPersonalContentJob();
            }
        }

        // Null means the tag equalled none of the eight fields.
        return job;
    }

    public static final class ConstructorToken {
        private ConstructorToken() {
        }

        /**
         * The byte marker is never stored. This constructor only delegates to the private one, and
         * COMPANION is built through it.
         */
        public ConstructorToken(byte marker) {
            this();
        }

    }
}
