// Stand-in for the PDF SDK (com.pdftron, not served): a page annotation, held as a PDFBox annotation.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

public class Annot {
    final PDAnnotation annotation;

    protected Annot(PDAnnotation annotation) {
        this.annotation = annotation;
    }

    /** Sets or clears annotation flag bit number flag (0 invisible, 1 hidden, 2 print, ...). */
    public void setFlag(int flag, boolean value) throws PDFNetException {
        int flags = annotation.getAnnotationFlags();
        annotation.setAnnotationFlags(value ? flags | (1 << flag) : flags & ~(1 << flag));
    }

    /** Makes the annotation part of the page: it can no longer be edited or moved. */
    public void flatten(Page page) throws PDFNetException {
        setFlag(7, true);
    }
}
