// Stand-in for the PDF SDK (com.pdftron, not served): iterator over a document's pages.
package com.pdftron.common;

import java.util.Iterator;

public class PDFNetIterator<T> {
    private final Iterator<T> items;

    public PDFNetIterator(Iterator<T> items) {
        this.items = items;
    }

    public boolean hasNext() throws PDFNetException {
        return items.hasNext();
    }

    public T next() throws PDFNetException {
        return items.next();
    }
}
