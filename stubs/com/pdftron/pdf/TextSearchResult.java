// Stand-in for the PDF SDK (com.pdftron, not served): one step of a TextSearch: a hit, the end of a page, or the end.
package com.pdftron.pdf;

public class TextSearchResult {
    public static final int e_done = 0;
    public static final int e_page = 1;
    public static final int e_found = 2;

    private final int code;
    private final int pageNum;
    private final Highlights highlights;

    TextSearchResult(int code, int pageNum, Highlights highlights) {
        this.code = code;
        this.pageNum = pageNum;
        this.highlights = highlights;
    }

    public int getCode() {
        return code;
    }

    public int getPageNum() {
        return pageNum;
    }

    public Highlights getHighlights() {
        return highlights;
    }
}
