// Stand-in for the PDF SDK (com.pdftron, not served): an image embedded in a document, made with PDFBox from a Bitmap.
package com.pdftron.pdf;

import android.graphics.Bitmap;

import com.pdftron.common.PDFNetException;

import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.awt.image.BufferedImage;
import java.io.IOException;

public class Image {
    final PDImageXObject image;

    private Image(PDImageXObject image) {
        this.image = image;
    }

    public static Image create(PDFDoc doc, Bitmap bitmap) throws PDFNetException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage buffered = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        buffered.setRGB(0, 0, width, height, pixels, 0, width);
        try {
            return new Image(LosslessFactory.createFromImage(doc.document, buffered));
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
    }
}
