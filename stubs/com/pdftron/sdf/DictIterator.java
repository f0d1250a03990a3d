// Stand-in for the PDF SDK (com.pdftron, not served): a found dictionary entry.
package com.pdftron.sdf;

import com.pdftron.common.PDFNetException;

public class DictIterator {
    private final Obj value;

    DictIterator(Obj value) {
        this.value = value;
    }

    public Obj value() throws PDFNetException {
        return value;
    }
}
