/*
 * A LoadListener that can also hand out the SyncWorker running its update.
 */
package app.ui;

@Deprecated
public interface UpdateTaskHost extends LoadListener {

    SyncWorker getUpdateTask();
}
