package app.ui;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's event bus: greenrobot's EventBus with one shared instance, sticky registration by
 * flag, and delivery for the app's own posters (EventDispatcher, PendingPostRunner).
 */
public class EventBus extends de.greenrobot.event.EventBus {
    private static volatile EventBus defaultInstance;

    final ExecutorService executorService = Executors.newCachedThreadPool();

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * A sticky registration also delivers the last sticky event of each subscribed type at once.
     */
    public void register(Object subscriber, boolean sticky) {
        if (sticky) {
            registerSticky(subscriber);
        } else {
            register(subscriber);
        }
    }

    final void invokeSubscriber(PostPayload subscription, Object event) {
        try {
            subscription.method.invoke(subscription.subscriber, event);
        } catch (InvocationTargetException e) {
            Logger.error("Event", "Could not dispatch event " + event.getClass() + " to " + subscription.subscriber.getClass(), e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Unexpected exception", e);
        }
    }
}
