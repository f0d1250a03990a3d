package app.ui;

import com.evernote.android.job.Job;

public interface JobFactory {
    /**
     * Maps a tag to the job that handles it.
     */
    Job create(String tag);
}
