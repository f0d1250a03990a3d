/*
 * Delivers one queued event per run. It dequeues a pending post, copies out its event and
 * subscription, releases the post, then has the bus invoke the subscriber only if the subscription
 * is still active. An empty queue throws IllegalStateException.
 */
package app.ui;

public final class PendingPostRunner implements Runnable {
    public TaskQueue queue;
    public EventBus listener;

    public PendingPostRunner() {
    }

    public PendingPostRunner(EventBus bus) {
        this.listener = bus;
        this.queue = new TaskQueue();
    }

    @Override
    public final void run() {
        PendingPost pending = this.queue.dequeue();
        if (pending == null) {
            throw new IllegalStateException("No pending post available");
        }
        EventBus thatBus = this.listener;
        Object object = pending.event;
        PostPayload postPayload = pending.subscription;
        PendingPost.releasePendingPost(pending);
        if (postPayload.active) {
            thatBus.invokeSubscriber(postPayload, object);
        }
    }
}
