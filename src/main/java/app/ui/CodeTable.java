package app.ui;

public final class CodeTable {
    public static final int codes[] = new int[] {
            1,
            2,
            3,
    };

    public static final int subsetCodes[] = new int[] {
            2,
            3,
    };

    // returns the given code if it is one of codes, otherwise 4
    public static final int normalize(int type) {
        // Linear scan over codes: 3 gives 3, while 0 or 7 gives 4.
        for (int code : codes) if (code == type) return code;
        return 4;
    }
}
