// Stand-in for the PDF SDK (com.pdftron, not served): a PDF document, read and written by Apache PDFBox.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;
import com.pdftron.common.PDFNetIterator;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PDFDoc {
    final PDDocument document;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public PDFDoc() {
        document = new PDDocument();
    }

    public PDFDoc(String path) throws PDFNetException {
        try {
            document = PDDocument.load(new File(path));
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
    }

    public int getPageCount() throws PDFNetException {
        return document.getNumberOfPages();
    }

    /** Page numbers start at 1; a number out of range gives null. */
    public Page getPage(int pageNumber) throws PDFNetException {
        if (pageNumber < 1 || pageNumber > document.getNumberOfPages()) {
            return null;
        }
        return new Page(this, document.getPage(pageNumber - 1));
    }

    public PDFNetIterator<Page> getPageIterator() throws PDFNetException {
        List<Page> pages = new ArrayList<>();
        for (PDPage page : document.getPages()) {
            pages.add(new Page(this, page));
        }
        return new PDFNetIterator<>(pages.iterator());
    }

    public Page pageCreate(Rect mediaBox) throws PDFNetException {
        return new Page(this, new PDPage(mediaBox.toPDRectangle()));
    }

    /** Appends the page; a page of another document is imported into this one. */
    public void pagePushBack(Page page) throws PDFNetException {
        try {
            if (page.doc == this) {
                document.addPage(page.page);
            } else {
                document.importPage(page.page);
            }
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
    }

    public Bookmark getFirstBookmark() throws PDFNetException {
        PDDocumentOutline outline = document.getDocumentCatalog().getDocumentOutline();
        return new Bookmark(this, outline == null ? null : outline.getFirstChild());
    }

    /**
     * The flags and progress arguments are ignored here, and PDFBox always writes a full save.
     * PDFNet applies the save-mode flags it is given, such as incremental or linearized saving.
     */
    public void save(OutputStream out, long flags, Object progress) throws PDFNetException {
        try {
            document.save(out);
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
    }

    public void close() throws PDFNetException {
        try {
            document.close();
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
    }

    public void lock() throws PDFNetException {
        lock.writeLock().lock();
    }

    public void unlock() throws PDFNetException {
        lock.writeLock().unlock();
    }

    public void lockRead() throws PDFNetException {
        lock.readLock().lock();
    }

    public void unlockRead() throws PDFNetException {
        lock.readLock().unlock();
    }

    int indexOf(PDPage page) {
        return document.getPages().indexOf(page) + 1;
    }
}
