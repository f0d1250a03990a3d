// Stand-in for the PDF SDK (com.pdftron, not served): affine matrix [a b c d h v], x' = a*x + c*y + h, y' = b*x + d*y + v.
package com.pdftron.common;

public class Matrix2D {
    public double a, b, c, d, h, v;

    public Matrix2D(double a, double b, double c, double d, double h, double v) {
        set(a, b, c, d, h, v);
    }

    public void set(double a, double b, double c, double d, double h, double v) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.h = h;
        this.v = v;
    }

    /** Returns this after m: the result maps a point through m, then through this. */
    public Matrix2D multiply(Matrix2D m) {
        return new Matrix2D(a * m.a + c * m.b, b * m.a + d * m.b, a * m.c + c * m.d, b * m.c + d * m.d,
                a * m.h + c * m.v + h, b * m.h + d * m.v + v);
    }

    /** Moves the output of this matrix by (x, y). */
    public void translate(double x, double y) {
        h += x;
        v += y;
    }
}
