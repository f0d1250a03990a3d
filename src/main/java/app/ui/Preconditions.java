/*
 * Static checks that throw when a value is null, each with a fixed exception type. Expressions and
 * messages get IllegalStateException, parameters get IllegalArgumentException, and
 * checkNotNull(Object) and throwNpe throw a bare NullPointerException. The short-named variants
 * only delegate to their longer twins, so their messages are identical.
 */
package app.ui;

import kotlin.UninitializedPropertyAccessException;

/**
 * Null and state checks of the app's Kotlin-born code.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static boolean areEqual(Object first, Object second) {
        // Null-safe equality: two nulls are equal, a null and a non-null are not, and otherwise
        // first's equals decides.
        return first == null ? second == null : first.equals(second);
    }

    public static void checkExpressionValueIsNotNull(Object value, String expression) {
        if (value == null) {
            throw new IllegalStateException(expression + " must not be null");
        }
    }

    public static void checkExpressionNotNull(Object value, String expression) {
        checkExpressionValueIsNotNull(value, expression);
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Unlike the one-argument form, this throws IllegalStateException and carries the given
     * message.
     */
    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * The message names the parameter; for example, "view" gives "Parameter specified as non-null
     * is null: view".
     */
    public static void checkParameterIsNotNull(Object value, String parameter) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter specified as non-null is null: " + parameter);
        }
    }

    public static void checkNotNullParameter(Object value, String parameter) {
        checkParameterIsNotNull(value, parameter);
    }

    public static void throwNpe() {
        throw new NullPointerException();
    }

    /**
     * This always throws, naming the property in the message; for example, "view" gives "lateinit
     * property view has not been initialized".
     */
    public static void throwUninitializedPropertyAccessException(String property) {
        throw new UninitializedPropertyAccessException("lateinit property " + property + " has not been initialized");
    }
}
