// Stand-in for the PageIndicatorView library (com.rd, not served): its indicator animation types, in the order of the piv_animationType attribute values.
package com.rd.animation.type;

public enum AnimationType {
    NONE, COLOR, SCALE, WORM, SLIDE, FILL, THIN_WORM, DROP, SWAP
}
