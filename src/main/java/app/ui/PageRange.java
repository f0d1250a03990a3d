package app.ui;

/**
 * A titled page span; its fields are set only through the constructor.
 */
public final class PageRange {
    private int endPage;

    private int startPage;

    private String title;

    public PageRange() {
    }

    public PageRange(String str, int i, int i2) {
        this.title = str;
        this.startPage = i;
        this.endPage = i2;
    }
}
