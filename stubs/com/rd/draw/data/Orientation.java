// Stand-in for the PageIndicatorView library (com.rd, not served): indicator orientation, in the order of the piv_orientation attribute values.
package com.rd.draw.data;

public enum Orientation {
    HORIZONTAL, VERTICAL
}
