// Stand-in for the PDF SDK (com.pdftron, not served): page rasterizer; this stand-in draws a blank white page of the requested size.
package com.pdftron.pdf;

import com.pdftron.common.Matrix2D;
import com.pdftron.common.PDFNetException;

import java.util.Arrays;

public class PDFRasterizer {
    private boolean destroyed;

    public void setDrawAnnotations(boolean draw) {
    }

    public void setImageSmoothing(boolean smoothing) {
    }

    public void setPathHinting(boolean hinting) {
    }

    public void setAntiAliasing(boolean antiAliasing) {
    }

    public void setOverprint(int overprint) {
    }

    public void setThinLineAdjustment(boolean gridFit, boolean strokeAdjust) {
    }

    public void setCaching(boolean caching) {
    }

    /** Fills the first width*height pixels of buffer (ARGB) with the page: opaque white. */
    public void rasterize(Page page, int[] buffer, int width, int height, boolean demultiply, Matrix2D deviceMatrix, Rect clip) throws PDFNetException {
        if (destroyed) {
            throw new PDFNetException("Rasterizer destroyed");
        }
        Arrays.fill(buffer, 0, width * height, 0xFFFFFFFF);
    }

    public void destroy() throws PDFNetException {
        destroyed = true;
    }
}
