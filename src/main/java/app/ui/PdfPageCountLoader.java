package app.ui;

import android.content.Context;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.evleno.content.asset.model.Asset;
import com.evleno.content.asset.model.AssetPages;

import java.util.List;

public final class PdfPageCountLoader extends ListLoader<AssetPages> {
    private Asset asset;

    public PdfPageCountLoader(Context context, Asset asset) {
        super(context);
        this.asset = asset;
    }

    @Override
    public final void loadItems(Context context, List<AssetPages> target) {
        try {
            int count;
            // No pages, or a failed count, leaves target empty.
            if ((count = countPages()) <= 0)
                return;

            int currentLockedRange = 0;
            // Locked ranges are 1-based and must be sorted by start page. Only the next unconsumed
            // range is checked.
            for (int i = 0; i < count; i++) {
                AssetPages section = new AssetPages(i);
                if (asset.getLockedPages() != null && currentLockedRange < asset.getLockedPages().size()
                        && i == asset.getLockedPages().get(currentLockedRange).startPage - 1) {
                    // The pages of a locked range are grouped into the section of its first page
                    i++;
                    for (; i <= asset.getLockedPages().get(currentLockedRange).endPage - 1; i++) {
                        section.pages.add(i);
                    }
                    currentLockedRange++;
                    // For range 3-5, the section at index 2 receives indices 3 and 4. The i--
                    // together with the loop's i++ then resumes at 5.
                    i--;
                }
                target.add(section);
            }
        } catch (Exception e) {
            // An exception keeps the sections already added.
            Logger.warning("AssetPagesLoader", e.getMessage(), e);
        }
    }

    private int countPages() {
        PdfDocument document = null;
        try {
            String pathToPdf = SessionManager.getInstance().getPathManager().getAssetPath(asset);
            document = new PdfDocument(new PDFDoc(pathToPdf), pathToPdf);
            return document.pageCount;
        } catch (Exception e) {
            Logger.warning("AssetPagesLoader", e.getMessage(), e);
            return 0;
        } finally {
            if (document != null) {
                try {
                    document.pdfDoc.close();
                } catch (PDFNetException e) {
                    // ignored, the page count is still returned
                } finally {
                    document.pdfDoc = null;
                }
            }
        }
    }
}
