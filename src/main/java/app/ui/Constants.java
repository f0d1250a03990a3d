/*
 * Holds a shared SyntheticTag instance, MARKER, and DEFAULT_VALUE, which the static block sets to
 * null.
 */
package app.ui;

public final class Constants {
    public static final SyntheticTag MARKER = new SyntheticTag((byte) 0);

    public static final String DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = null;
    }

    public static final class SyntheticTag {
        private SyntheticTag() {}

        public SyntheticTag(byte b) {
            this();
        }
    }
}
