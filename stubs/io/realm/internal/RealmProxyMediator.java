// Stand-in for Realm's generated module mediator (Realm's AAR and annotation processor are not usable here): reaches each model's generated io.realm.<Model>RealmProxy by name.
package io.realm.internal;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class RealmProxyMediator {
    public static Class<?> getProxyClass(Class<?> modelClass) {
        try {
            return Class.forName("io.realm." + modelClass.getSimpleName() + "RealmProxy", true, modelClass.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(modelClass + " is not part of the schema for this Realm.", e);
        }
    }

    /** The model class of an object: a proxy's superclass, else the object's own class. */
    public static Class<?> getModelClass(Object object) {
        Class<?> clazz = object.getClass();
        return clazz.getSimpleName().endsWith("RealmProxy") ? clazz.getSuperclass() : clazz;
    }

    /** Calls the static method of the model's proxy that has the given name and number of arguments. */
    public static Object invoke(Class<?> modelClass, String methodName, Object... args) {
        for (Method method : getProxyClass(modelClass).getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                try {
                    return method.invoke(null, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) {
                        throw (RuntimeException) e.getCause();
                    }
                    throw new IllegalStateException(e.getCause());
                }
            }
        }
        throw new IllegalArgumentException("No " + methodName + " in the proxy of " + modelClass);
    }

    /** Creates a proxy; it binds itself to the row set in the calling thread's object context. */
    @SuppressWarnings("unchecked")
    public static <E> E newProxy(Class<E> modelClass) {
        try {
            Constructor<?> constructor = getProxyClass(modelClass).getDeclaredConstructor();
            constructor.setAccessible(true);
            return (E) constructor.newInstance();
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private RealmProxyMediator() {
    }
}
