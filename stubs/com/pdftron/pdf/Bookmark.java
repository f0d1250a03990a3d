// Stand-in for the PDF SDK (com.pdftron, not served): an entry of the document outline, from PDFBox's outline items.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.IOException;

public class Bookmark {
    private final PDFDoc doc;
    private final PDOutlineItem item;

    Bookmark(PDFDoc doc, PDOutlineItem item) {
        this.doc = doc;
        this.item = item;
    }

    public boolean isValid() throws PDFNetException {
        return item != null;
    }

    public Bookmark getNext() throws PDFNetException {
        return new Bookmark(doc, item.getNextSibling());
    }

    public Bookmark getFirstChild() throws PDFNetException {
        return new Bookmark(doc, item.getFirstChild());
    }

    public boolean hasChildren() throws PDFNetException {
        return item.hasChildren();
    }

    public boolean isOpen() throws PDFNetException {
        return item.isNodeOpen();
    }

    public void setOpen(boolean open) throws PDFNetException {
        if (open) {
            item.openNode();
        } else {
            item.closeNode();
        }
    }

    /** 0 for a top-level entry, 1 for its children, and so on. */
    public int getIndent() throws PDFNetException {
        int indent = 0;
        COSBase parent = item.getCOSObject().getDictionaryObject(COSName.PARENT);
        while (parent instanceof COSDictionary && ((COSDictionary) parent).containsKey(COSName.PARENT)) {
            indent++;
            parent = ((COSDictionary) parent).getDictionaryObject(COSName.PARENT);
        }
        return indent;
    }

    public String getTitle() throws PDFNetException {
        return item.getTitle();
    }

    public Action getAction() throws PDFNetException {
        try {
            return Action.of(doc, item.getAction(), item.getDestination());
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
    }
}
