/*
 * Runs a block of code only for selected build types: runOnReleaseOrDebug rejects a null function,
 * then invokes it only when the compared build-type text matches "debug" or "alpha".
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BuildGuard {
    public static final Helper instance = new Helper((byte) 0);

    public static final class Helper {
        private Helper() {
        }

        public Helper(byte b) {
            this();
        }

        public static void runOnReleaseOrDebug(Function0<Unit> function) {
            Preconditions.checkNotNull(function, "code");
            if (TextHelper.contentEquals("release", "debug") || TextHelper.contentEquals("release", "alpha")) {
                function.invoke();
            }
        }
    }
}
