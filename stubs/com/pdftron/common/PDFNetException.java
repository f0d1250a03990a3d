// Stand-in for the PDF SDK (com.pdftron, not served): its checked exception, wrapping PDFBox failures.
package com.pdftron.common;

public class PDFNetException extends Exception {
    public PDFNetException(String message) {
        super(message);
    }

    public PDFNetException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
