// Stand-in for the PageIndicatorView library (com.rd, not served): right-to-left handling, in the order of the piv_rtl_mode attribute values.
package com.rd.draw.data;

public enum RtlMode {
    On, Off, Auto
}
