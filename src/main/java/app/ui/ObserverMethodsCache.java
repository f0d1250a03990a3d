/*
 * Finds, by reflection, the methods of an observer class and its superclasses that carry
 * OnLifecycleEvent, keeps them per class, and calls the ones that match a lifecycle event.
 * invokeCallbacks reads its list through getMethods, so each class is scanned once and later
 * events reuse the cached list. getMethods is synchronized because all callers share one map.
 */
package app.ui;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The {@link OnLifecycleEvent} methods of each observer class, found once by reflection.
 */
final class ObserverMethodsCache {
    /**
     * There is one shared cache, so a scan made for one caller serves every later caller of the
     * same class.
     */
    static final ObserverMethodsCache instance = new ObserverMethodsCache();

    private final Map<Class<?>, List<Method>> methods = new HashMap<>();

    synchronized List<Method> getMethods(Class<?> cls) {
        List<Method> found = methods.get(cls);
        if (found == null) {
            found = new ArrayList<>();
            // Walks up the superclass chain and stops before Object, so annotated methods declared
            // in a superclass are found as well.
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (method.getAnnotation(OnLifecycleEvent.class) != null) {
                        // Makes private callbacks invocable too, so invokeCallbacks can call them
                        // later.
                        method.setAccessible(true);
                        found.add(method);
                    }
                }
            }
            // An empty list is cached as well, so a class without callbacks is not scanned again.
            methods.put(cls, found);
        }
        return found;
    }

    boolean hasLifecycleMethods(Class<?> cls) {
        return !getMethods(cls).isEmpty();
    }

    /** Calls the methods annotated with the event (or ON_ANY), passing the owner and event they take. */
    void invokeCallbacks(Object observer, LifecycleOwner owner, Lifecycle.Event event) {
        for (Method method : getMethods(observer.getClass())) {
            Lifecycle.Event wanted = method.getAnnotation(OnLifecycleEvent.class).value();
            // A method annotated ON_ANY runs for every event; all others run only for their own
            // event.
            if (wanted != event && wanted != Lifecycle.Event.ON_ANY) {
                continue;
            }
            try {
                // The parameter count decides the arguments: no parameters gets nothing, one
                // parameter gets the owner, and any other count gets the owner and the event.
                switch (method.getParameterTypes().length) {
                    case 0:
                        method.invoke(observer);
                        break;
                    case 1:
                        method.invoke(observer, owner);
                        break;
                    default:
                        method.invoke(observer, owner, event);
                        break;
                }
            } catch (InvocationTargetException e) {
                // The cause passed on is the callback's own exception, so the stack trace shows
                // where the observer failed rather than the reflection layer.
                throw new RuntimeException("Failed to call observer method", e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
