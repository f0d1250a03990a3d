/*
 * Narrows the Android Job library's JobCreator to build a Job per tag.
 */
package app.ui;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public interface JobFactory extends JobCreator {
    @Override
    Job create(String tag);
}
