package app.ui;

public final class Constants {
    public static final SyntheticTag MARKER = new SyntheticTag((byte) 0);

    public static final class SyntheticTag {
        private SyntheticTag() {}

        /**
         * The byte is ignored; it only sets this signature apart from the private constructor.
         */
        public SyntheticTag(byte b) {
            this();
        }
    }
}
