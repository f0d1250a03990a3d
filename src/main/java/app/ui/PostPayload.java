package app.ui;

import java.lang.reflect.Method;

/**
 * A subscriber method that the app's posters deliver to; delivery stops once it is inactive.
 */
public final class PostPayload {
    final Object subscriber;
    final Method method;
    volatile boolean active = true;

    public PostPayload(Object subscriber, Method method) {
        this.subscriber = subscriber;
        this.method = method;
    }
}
