// Stand-in for the PDF SDK (com.pdftron, not served): a set of page numbers (1-based).
package com.pdftron.pdf;

import java.util.TreeSet;

public class PageSet {
    final TreeSet<Integer> pages = new TreeSet<>();

    public PageSet(int page) {
        pages.add(page);
    }
}
