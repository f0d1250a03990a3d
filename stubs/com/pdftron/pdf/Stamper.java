// Stand-in for the PDF SDK (com.pdftron, not served): stamps an image onto pages, drawn with PDFBox at the given size from the page's lower left corner.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;

import java.io.IOException;

public class Stamper {
    private final double width;
    private final double height;

    /** sizeType 2: width and height are absolute sizes in points. */
    public Stamper(int sizeType, double width, double height) {
        this.width = width;
        this.height = height;
    }

    public void stampImage(PDFDoc doc, Image image, PageSet pages) throws PDFNetException {
        try {
            for (int number : pages.pages) {
                PDPage page = doc.document.getPage(number - 1);
                try (PDPageContentStream content = new PDPageContentStream(doc.document, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
                    content.drawImage(image.image, page.getCropBox().getLowerLeftX(), page.getCropBox().getLowerLeftY(), (float) width, (float) height);
                }
            }
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
    }
}
