package app.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * One queued event for one subscription; instances are pooled, so a released post is reused.
 */
public final class PendingPost {
    private static final List<PendingPost> pool = new ArrayList<>();

    Object event;
    PostPayload subscription;
    PendingPost next;

    private PendingPost(Object event, PostPayload subscription) {
        this.event = event;
        this.subscription = subscription;
    }

    static PendingPost obtain(PostPayload subscription, Object event) {
        synchronized (pool) {
            int size = pool.size();
            if (size > 0) {
                PendingPost pendingPost = pool.remove(size - 1);
                pendingPost.event = event;
                pendingPost.subscription = subscription;
                pendingPost.next = null;
                return pendingPost;
            }
        }
        return new PendingPost(event, subscription);
    }

    static void releasePendingPost(PendingPost pendingPost) {
        pendingPost.event = null;
        pendingPost.subscription = null;
        pendingPost.next = null;
        synchronized (pool) {
            // The pool is bounded so a burst of posts does not keep its objects forever.
            if (pool.size() < 10000) {
                pool.add(pendingPost);
            }
        }
    }
}
