// Stand-in for the PDF SDK (com.pdftron, not served): text-search hits as quads (8 doubles each) per page, walked with begin/hasNext/next.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

import java.util.ArrayList;
import java.util.List;

public class Highlights {
    final List<Integer> pages = new ArrayList<>();
    final List<double[]> quads = new ArrayList<>();
    private int current;

    void add(int page, double[] pageQuads) {
        pages.add(page);
        quads.add(pageQuads);
    }

    public void add(Highlights other) throws PDFNetException {
        pages.addAll(other.pages);
        quads.addAll(other.quads);
    }

    /**
     * The doc argument is ignored in this stub, which only rewinds to the first hit, as the SDK's
     * begin does.
     */
    public void begin(PDFDoc doc) throws PDFNetException {
        current = 0;
    }

    public boolean hasNext() throws PDFNetException {
        return current < pages.size();
    }

    public void next() throws PDFNetException {
        current++;
    }

    public int getCurrentPageNumber() throws PDFNetException {
        return pages.get(current);
    }

    public double[] getCurrentQuads() throws PDFNetException {
        return quads.get(current);
    }
}
