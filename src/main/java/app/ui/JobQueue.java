/*
 * Keeps at most three tasks pending and pulls new ones from a source while there is room, the
 * source has more and the queue isn't paused. Callers report each finished task through
 * onTaskFinished, which refills the queue and calls onDrained once nothing is pending. Pausing
 * stops refilling; cancelAll also cancels and drops every pending task.
 */
package app.ui;

import java.util.ArrayList;

public final class JobQueue {
    public interface Task {
        void cancel();
    }

    public interface TaskSource {
        boolean hasMore();
        void onDrained();
        Task next();
    }

    private final TaskSource source;

    private ArrayList<Task> pending;

    private final int maxPending;

    private boolean paused;

    public JobQueue(TaskSource taskSource) {

        this.source = taskSource;

        this.maxPending = 3;

        this.pending = new ArrayList<>(maxPending);

        this.paused = false;
    }

    public final synchronized void submit() {
        if (hasRoom()) {
            drainSource();
        } else if (pending.isEmpty()) {
            source.onDrained();
        }
    }

    private synchronized void drainSource() {
        while (hasRoom()) {
            Task task = source.next();
            if (task != null) {
                pending.add(task);
            }
        }
    }

    private boolean hasRoom() {
        return source != null && pending.size() < maxPending && source.hasMore() && !paused;
    }

    public final synchronized void onTaskFinished(Task task) {
        pending.remove(task);
        drainSource();
        if (pending.isEmpty()) source.onDrained();
    }

    public final synchronized void pause() {
        this.paused = true;
    }

    public final synchronized void cancelAll() {
        this.paused = true;

        for (Task task : pending) {
            task.cancel();
        }
        pending.clear();
    }
}
