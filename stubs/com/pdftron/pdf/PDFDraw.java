// Stand-in for the PDF SDK (com.pdftron, not served): draws a page into a Bitmap; this stand-in gives a blank white page of the page's shape.
package com.pdftron.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pdftron.common.PDFNetException;

public class PDFDraw {
    private int box = 1;
    private int width;
    private int height;
    private boolean keepAspect;

    public void setAntiAliasing(boolean antiAliasing) {
    }

    public void setImageSmoothing(boolean smoothing) {
    }

    public void setPageBox(int box) {
        this.box = box;
    }

    public void setImageSize(int width, int height, boolean keepAspect) {
        this.width = width;
        this.height = height;
        this.keepAspect = keepAspect;
    }

    /** Without an image size the page is drawn at 72 dpi, one pixel per point. */
    public Bitmap getBitmap(Page page) throws PDFNetException {
        double pageWidth = page.getPageWidth(box);
        double pageHeight = page.getPageHeight(box);
        int w = width > 0 ? width : (int) Math.ceil(pageWidth);
        int h = height > 0 ? height : (int) Math.ceil(pageHeight);
        if (keepAspect && width > 0 && height > 0 && pageWidth > 0 && pageHeight > 0) {
            double scale = Math.min(width / pageWidth, height / pageHeight);
            w = (int) Math.round(pageWidth * scale);
            h = (int) Math.round(pageHeight * scale);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    public void destroy() throws PDFNetException {
    }
}
