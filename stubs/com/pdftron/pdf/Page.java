// Stand-in for the PDF SDK (com.pdftron, not served): one page of a PDFDoc (boxes 0 media, 1 crop, 2 bleed, 3 trim, 4 art).
package com.pdftron.pdf;

import com.pdftron.common.Matrix2D;
import com.pdftron.common.PDFNetException;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import java.io.IOException;
import java.util.List;

public class Page {
    public static final int e_0 = 0;
    public static final int e_90 = 1;
    public static final int e_180 = 2;
    public static final int e_270 = 3;

    final PDFDoc doc;
    final PDPage page;

    Page(PDFDoc doc, PDPage page) {
        this.doc = doc;
        this.page = page;
    }

    private PDRectangle box(int type) {
        switch (type) {
            case 0:
                return page.getMediaBox();
            case 2:
                return page.getBleedBox();
            case 3:
                return page.getTrimBox();
            case 4:
                return page.getArtBox();
            default:
                return page.getCropBox();
        }
    }

    public Rect getBox(int type) throws PDFNetException {
        return Rect.of(box(type));
    }

    public Rect getCropBox() throws PDFNetException {
        return Rect.of(page.getCropBox());
    }

    /** Width as shown, so a page turned by 90 or 270 degrees gives its box height. */
    public double getPageWidth(int box) throws PDFNetException {
        PDRectangle r = box(box);
        return getRotation() % 2 == 0 ? r.getWidth() : r.getHeight();
    }

    public double getPageWidth() throws PDFNetException {
        return getPageWidth(1);
    }

    public double getPageHeight(int box) throws PDFNetException {
        PDRectangle r = box(box);
        return getRotation() % 2 == 0 ? r.getHeight() : r.getWidth();
    }

    public double getPageHeight() throws PDFNetException {
        return getPageHeight(1);
    }

    /** Rotation in quarter turns: e_0, e_90, e_180 or e_270. */
    public int getRotation() throws PDFNetException {
        return ((page.getRotation() / 90) % 4 + 4) % 4;
    }

    /**
     * Maps the box onto a device space starting at (0, 0), y down when flipY, then turned by
     * the page rotation plus angle degrees.
     */
    public Matrix2D getDefaultMatrix(boolean flipY, int box, int angle) throws PDFNetException {
        PDRectangle r = box(box);
        Matrix2D m = flipY
                ? new Matrix2D(1, 0, 0, -1, -r.getLowerLeftX(), r.getUpperRightY())
                : new Matrix2D(1, 0, 0, 1, -r.getLowerLeftX(), -r.getLowerLeftY());
        int quarters = (((getRotation() * 90 + angle) / 90) % 4 + 4) % 4;
        double w = r.getWidth();
        double h = r.getHeight();
        switch (quarters) {
            case 1:
                return new Matrix2D(0, 1, -1, 0, h, 0).multiply(m);
            case 2:
                return new Matrix2D(-1, 0, 0, -1, w, h).multiply(m);
            case 3:
                return new Matrix2D(0, -1, 1, 0, 0, w).multiply(m);
            default:
                return m;
        }
    }

    /** 1-based number of this page in its document. */
    public int getIndex() throws PDFNetException {
        return doc.indexOf(page);
    }

    private List<PDAnnotation> annotations() throws PDFNetException {
        try {
            List<PDAnnotation> list = page.getAnnotations();
            page.setAnnotations(list);
            return list;
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
    }

    public int getNumAnnots() throws PDFNetException {
        return annotations().size();
    }

    public void annotPushBack(Annot annot) throws PDFNetException {
        annotations().add(annot.annotation);
    }

    public void annotRemove(int index) throws PDFNetException {
        annotations().remove(index);
    }
}
