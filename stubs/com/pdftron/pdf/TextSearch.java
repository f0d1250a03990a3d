// Stand-in for the PDF SDK (com.pdftron, not served): case-insensitive text search over pages, text and positions from PDFBox's PDFTextStripper.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TextSearch {
    private PDFDoc doc;
    private String pattern;
    private int page;
    private int lastPage;
    private List<double[]> pageHits;
    private int hitIndex;

    /**
     * Starts a search for pattern from page start to page end (1-based; -1 means the first or
     * the last page). The mode flags are accepted; matching ignores case.
     */
    public boolean begin(PDFDoc doc, String pattern, int mode, int start, int end) throws PDFNetException {
        this.doc = doc;
        // The mode argument is ignored, so matching is always case-insensitive plain text.
        // PDFNet's TextSearch honors its mode flags, such as case-sensitive, whole-word and
        // regular-expression search.
        this.pattern = pattern.toLowerCase(Locale.ROOT);
        int count = doc.getPageCount();
        this.page = start < 1 ? 1 : start;
        this.lastPage = end < 1 || end > count ? count : end;
        this.pageHits = null;
        return !pattern.isEmpty();
    }

    /** Each call gives the next hit (e_found), then e_page when a page is done, and e_done at the end. */
    public TextSearchResult run() throws PDFNetException {
        // This stub always reports e_page after each page and always fills highlights for a hit.
        // PDFNet does so only when the e_page_stop and e_highlight mode flags are set.
        if (page > lastPage || pattern.isEmpty()) {
            return new TextSearchResult(TextSearchResult.e_done, lastPage, new Highlights());
        }
        if (pageHits == null) {
            pageHits = findOnPage(page);
            hitIndex = 0;
        }
        if (hitIndex < pageHits.size()) {
            Highlights h = new Highlights();
            h.add(page, pageHits.get(hitIndex++));
            return new TextSearchResult(TextSearchResult.e_found, page, h);
        }
        TextSearchResult done = new TextSearchResult(TextSearchResult.e_page, page, new Highlights());
        page++;
        pageHits = null;
        return done;
    }

    private List<double[]> findOnPage(int pageNumber) throws PDFNetException {
        final List<TextPosition> chars = new ArrayList<>();
        final StringBuilder text = new StringBuilder();
        PDFTextStripper stripper;
        try {
            stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String string, List<TextPosition> positions) {
                    for (TextPosition p : positions) {
                        String unicode = p.getUnicode();
                        for (int i = 0; i < unicode.length(); i++) {
                            text.append(unicode.charAt(i));
                            chars.add(p);
                        }
                    }
                    text.append(' ');
                    chars.add(null);
                }
            };
            stripper.setStartPage(pageNumber);
            stripper.setEndPage(pageNumber);
            stripper.writeText(doc.document, new StringWriter());
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
        float pageHeight = doc.document.getPage(pageNumber - 1).getCropBox().getHeight();
        List<double[]> hits = new ArrayList<>();
        String lower = text.toString().toLowerCase(Locale.ROOT);
        for (int at = lower.indexOf(pattern); at >= 0; at = lower.indexOf(pattern, at + pattern.length())) {
            double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            for (int i = at; i < at + pattern.length() && i < chars.size(); i++) {
                TextPosition p = chars.get(i);
                if (p == null) {
                    continue;
                }
                double bottom = pageHeight - p.getYDirAdj();
                minX = Math.min(minX, p.getXDirAdj());
                maxX = Math.max(maxX, p.getXDirAdj() + p.getWidthDirAdj());
                minY = Math.min(minY, bottom);
                maxY = Math.max(maxY, bottom + p.getHeightDir());
            }
            hits.add(new double[]{minX, minY, maxX, minY, maxX, maxY, minX, maxY});
        }
        return hits;
    }
}
