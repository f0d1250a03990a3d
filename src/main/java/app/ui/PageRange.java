/*
 * Holds a titled range of pages; the title, start page and end page are set only by the
 * constructor.
 */
package app.ui;

public final class PageRange {
    private int endPage;

    private int startPage;

    private String title;

    public PageRange() {
    }

    public PageRange(String title, int startPage, int endPage) {
        this.title = title;
        this.startPage = startPage;
        this.endPage = endPage;
    }
}
