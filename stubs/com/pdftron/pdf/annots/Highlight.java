// Stand-in for the PDF SDK (com.pdftron, not served): a highlight annotation over a rectangle.
package com.pdftron.pdf.annots;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.Rect;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;

public class Highlight extends Annot {
    private Highlight(PDAnnotationTextMarkup annotation) {
        super(annotation);
    }

    public static Highlight create(PDFDoc doc, Rect pos) throws PDFNetException {
        PDAnnotationTextMarkup markup = new PDAnnotationTextMarkup(PDAnnotationTextMarkup.SUB_TYPE_HIGHLIGHT);
        float x1 = (float) Math.min(pos.getX1(), pos.getX2());
        float y1 = (float) Math.min(pos.getY1(), pos.getY2());
        float x2 = (float) Math.max(pos.getX1(), pos.getX2());
        float y2 = (float) Math.max(pos.getY1(), pos.getY2());
        markup.setRectangle(new PDRectangle(x1, y1, x2 - x1, y2 - y1));
        markup.setQuadPoints(new float[]{x1, y2, x2, y2, x1, y1, x2, y1});
        return new Highlight(markup);
    }
}
