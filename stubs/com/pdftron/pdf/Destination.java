// Stand-in for the PDF SDK (com.pdftron, not served): a link or bookmark target page.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

public class Destination {
    private final Page page;

    Destination(Page page) {
        this.page = page;
    }

    public static Destination createFit(Page page) throws PDFNetException {
        return new Destination(page);
    }

    public boolean isValid() throws PDFNetException {
        return page != null;
    }

    public Page getPage() throws PDFNetException {
        return page;
    }
}
