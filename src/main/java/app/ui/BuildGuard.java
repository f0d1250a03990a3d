package app.ui;

public final class BuildGuard {
    public static final Helper instance = new Helper((byte) 0);

    public static final class Helper {
        private Helper() {
        }

        public Helper(byte b) {
            this();
        }

        /**
         * With the build type written as "release", neither comparison matches and the block is
         * not run. function must not be null.
         */
        public static void runOnReleaseOrDebug(VoidBlock<UnitType> function) {
            Preconditions.checkNotNull(function, "code");
            if (TextHelper.contentEquals("release", "debug") || TextHelper.contentEquals("release", "alpha")) {
                function.invoke();
            }
        }
    }
}
