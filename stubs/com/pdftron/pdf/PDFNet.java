// Stand-in for the PDF SDK (com.pdftron, not served): library start-up; PDFBox needs no set-up.
package com.pdftron.pdf;

import android.content.Context;

import com.pdftron.common.PDFNetException;

public class PDFNet {
    private static boolean initialized;

    public static void initialize(Context context, int resourceId, String licenseKey) throws PDFNetException {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
