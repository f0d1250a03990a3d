// Stand-in for the PDF SDK (com.pdftron, not served): a link or bookmark action (e_GoTo to a page, e_URI to a web address), read from PDFBox.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;
import com.pdftron.sdf.Obj;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;

import java.io.IOException;

public class Action {
    public static final int e_GoTo = 0;
    public static final int e_URI = 5;
    public static final int e_Unknown = -1;

    private final int type;
    private final Destination dest;
    private final COSDictionary dict;

    private Action(int type, Destination dest, COSDictionary dict) {
        this.type = type;
        this.dest = dest;
        this.dict = dict;
    }

    public static Action createGoto(Destination dest) throws PDFNetException {
        // The action's SDF object is an empty dictionary here, while the PDF SDK's createGoto
        // builds a GoTo action dictionary that holds the destination.
        return new Action(e_GoTo, dest, new COSDictionary());
    }

    /** Builds the action of a PDFBox action or destination (either may be null). */
    static Action of(PDFDoc doc, PDAction action, PDDestination destination) throws PDFNetException {
        try {
            if (action instanceof PDActionGoTo) {
                destination = ((PDActionGoTo) action).getDestination();
            } else if (action instanceof PDActionURI) {
                return new Action(e_URI, null, action.getCOSObject());
            } else if (action != null) {
                // Every other PDFBox action type is reported as e_Unknown. The PDF SDK gives such
                // actions their own type constants, for example for launch or JavaScript actions.
                return new Action(e_Unknown, null, action.getCOSObject());
            }
            if (destination instanceof PDNamedDestination) {
                destination = doc.document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
            }
            if (destination instanceof PDPageDestination) {
                PDPageDestination pageDest = (PDPageDestination) destination;
                PDPage page = pageDest.getPage();
                int number = page != null ? doc.indexOf(page) : pageDest.getPageNumber() + 1;
                return new Action(e_GoTo, new Destination(doc.getPage(number)), new COSDictionary());
            }
            return new Action(e_Unknown, null, new COSDictionary());
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
    }

    public int getType() throws PDFNetException {
        return type;
    }

    public boolean isValid() throws PDFNetException {
        return type != e_Unknown;
    }

    public Destination getDest() throws PDFNetException {
        return dest;
    }

    public Obj getSDFObj() throws PDFNetException {
        return new Obj(dict);
    }
}
