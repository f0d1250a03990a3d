// Stand-in for the PDF SDK (com.pdftron, not served): a rectangle in PDF points (x1,y1 lower left, x2,y2 upper right).
package com.pdftron.pdf;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class Rect {
    private double x1, y1, x2, y2;

    public Rect() {
    }

    public Rect(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    static Rect of(PDRectangle box) {
        return new Rect(box.getLowerLeftX(), box.getLowerLeftY(), box.getUpperRightX(), box.getUpperRightY());
    }

    PDRectangle toPDRectangle() {
        return new PDRectangle((float) Math.min(x1, x2), (float) Math.min(y1, y2), (float) getWidth(), (float) getHeight());
    }

    public double getX1() {
        return x1;
    }

    public double getY1() {
        return y1;
    }

    public double getX2() {
        return x2;
    }

    public double getY2() {
        return y2;
    }

    public void setX2(double x2) {
        this.x2 = x2;
    }

    public void setY2(double y2) {
        this.y2 = y2;
    }

    public double getWidth() {
        return Math.abs(x2 - x1);
    }

    public double getHeight() {
        return Math.abs(y2 - y1);
    }
}
