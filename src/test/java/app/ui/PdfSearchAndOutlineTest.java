/*
 * Writes a three-page Letter PDF with PDFBox, with text on each page and a two-level outline, then
 * opens it as the app's PdfDocument. One test runs TextSearcher for "beta" and checks per-page
 * match counts, the highlight annotations and their removal. The other feeds the outline to
 * BookmarkAdapter and checks that children appear only once their parent is open.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pdftron.pdf.Bookmark;
import com.pdftron.pdf.PDFDoc;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The PDF viewer's document, text search and outline rules, on a PDF written here by PDFBox. */
@RunWith(RobolectricTestRunner.class)
public class PdfSearchAndOutlineTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Pages hold "Alpha beta", "nothing here" and "beta gamma BETA", so "beta" matches once on
     * page 1, not on page 2, and twice on page 3 when case is ignored. Chapter 1 points to the
     * first page with its sections on the second and third and is left closed; Chapter 2 points to
     * the third page. The folder rule gives each test its own directory, so the fixed file name
     * doesn't clash.
     */
    private File writePdf() throws Exception {
        File file = folder.newFile("deck.pdf");
        try (PDDocument doc = new PDDocument()) {
            String[] texts = {"Alpha beta", "nothing here", "beta gamma BETA"};
            for (String text : texts) {
                PDPage page = new PDPage(PDRectangle.LETTER);
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 12);
                    content.newLineAtOffset(72, 700);
                    content.showText(text);
                    content.endText();
                }
            }
            PDDocumentOutline outline = new PDDocumentOutline();
            doc.getDocumentCatalog().setDocumentOutline(outline);
            PDOutlineItem chapter1 = item(doc, "Chapter 1", 0);
            outline.addLast(chapter1);
            chapter1.addLast(item(doc, "Section 1.1", 1));
            chapter1.addLast(item(doc, "Section 1.2", 2));
            chapter1.closeNode();
            outline.addLast(item(doc, "Chapter 2", 2));
            doc.save(file);
        }
        return file;
    }

    /**
     * Builds an outline entry whose fit-page destination targets the page at this zero-based
     * PDFBox index.
     */
    private static PDOutlineItem item(PDDocument doc, String title, int page) {
        PDOutlineItem item = new PDOutlineItem();
        item.setTitle(title);
        PDPageFitDestination dest = new PDPageFitDestination();
        dest.setPage(doc.getPage(page));
        item.setDestination(dest);
        return item;
    }

    @Test
    public void searchReportsMatchesPerPageAndHighlightsThem() throws Exception {
        String path = writePdf().getPath();
        PdfDocument document = new PdfDocument(new PDFDoc(path), path);
        assertEquals(3, document.pageCount);
        // prefix is the path without its four-character ".pdf" extension.
        assertEquals(path.substring(0, path.length() - 4), document.prefix);
        // Letter is 612 by 792 points; PDFTron numbers pages from 1, so this is the first page.
        assertEquals(612.0, document.pdfDoc.getPage(1).getPageWidth(3), 0.01);

        final List<String> found = new ArrayList<>();
        final boolean[] finished = {false};
        TextSearcher searcher = new TextSearcher(new TextSearcher.SearchListener() {
            @Override
            public void onSearchFinished() {
                finished[0] = true;
            }

            @Override
            public void onResultFound(TextSearcher.SearchPageResult result) {
                found.add(result.pageNumber + ":" + result.matchCount);
            }
        });
        assertTrue(searcher.startSearch(document.pdfDoc, "beta"));
        // Results come through the main looper, so it is idled between sleeps, for at most 200 ×
        // 20 ms (about 4 s) before finished must be true.
        for (int i = 0; i < 200 && !finished[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(finished[0]);
        // Page 2 has no match and is not reported; matching ignores case.
        assertEquals("[1:1, 3:2]", found.toString());
        // Each match gets its own highlight annotation, so the two matches on page 3 give two
        // annotations.
        assertEquals(2, document.pdfDoc.getPage(3).getNumAnnots());

        searcher.clearPreviousResults();
        assertEquals(0, document.pdfDoc.getPage(3).getNumAnnots());
    }

    @Test
    public void outlineListsChildrenOnlyUnderOpenBookmarks() throws Exception {
        String path = writePdf().getPath();
        PdfDocument document = new PdfDocument(new PDFDoc(path), path);
        BookmarkAdapter adapter = new BookmarkAdapter(RuntimeEnvironment.getApplication());

        adapter.setBookmarks(null, document.getFirstBookmark());
        // Chapter 1 was written closed, so only the two top-level chapters are listed.
        assertEquals(2, adapter.getCount());

        Bookmark chapter1 = adapter.bookmarks.get(0);
        chapter1.setOpen(true);
        adapter.setBookmarks(null, document.getFirstBookmark());
        List<String> rows = new ArrayList<>();
        for (Bookmark b : adapter.bookmarks) {
            rows.add(b.getIndent() + b.getTitle() + "@" + b.getAction().getDest().getPage().getIndex());
        }
        // Indent 1 marks the sections under the now open Chapter 1. Page indices read 1-based
        // here, one more than the PDFBox indices used when writing.
        assertEquals("[0Chapter 1@1, 1Section 1.1@2, 1Section 1.2@3, 0Chapter 2@3]", rows.toString());
    }
}
