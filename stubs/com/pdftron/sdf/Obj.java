// Stand-in for the PDF SDK (com.pdftron, not served): a low-level PDF object over PDFBox's COS objects.
package com.pdftron.sdf;

import com.pdftron.common.PDFNetException;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;

public class Obj {
    private final COSBase value;

    public Obj(COSBase value) {
        this.value = value;
    }

    /** Looks a key up in a dictionary; the entry's value() is null when absent. */
    public DictIterator get(String key) throws PDFNetException {
        COSBase entry = value instanceof COSDictionary ? ((COSDictionary) value).getDictionaryObject(key) : null;
        return new DictIterator(new Obj(entry));
    }

    public String getAsPDFText() throws PDFNetException {
        if (value instanceof COSString) {
            return ((COSString) value).getString();
        }
        if (value instanceof COSName) {
            return ((COSName) value).getName();
        }
        throw new PDFNetException("Not a text object");
    }
}
