/*
 * Parses a navigation Uri into a request type plus the folder, file or profile name it targets.
 * The request kind comes from the host and the names come from the path segments. Query parameters
 * set toolbar visibility, modal display and a zero-based page index. Unrecognised hosts or folder
 * path shapes throw ParseException, so any constructed request has one of the three types.
 */
package com.evleno.navigation;

import android.net.Uri;

public final class UriRequest {

    public static final class ParseException extends Exception {

        public ParseException(final String msg) {
            super(msg);
        }
    }

    public static final int TYPE_FOLDER = 1;
    public static final int TYPE_PDF_FILE = 2;
    public static final int TYPE_PROFILE = 3;

    public final boolean toolbarVisible;
    public final boolean modal;

    public final int requestType;

    public String profileName;
    public String folderName;
    public String fileName;
    public int pageIndex;

    public UriRequest(final Uri uri) throws ParseException {
        if (uri == null) {
            throw new ParseException("Empty uri");
        }

        final String host = uri.getHost();

        // String.valueOf turns a null host into the string "null", which no case matches, so it
        // reaches the default branch instead of throwing NullPointerException.
        switch (String.valueOf(host)) {
            case "folder":
                // A single segment, as in folder/Docs, names the folder itself.
                if (uri.getPathSegments().size() == 1) {
                    requestType = TYPE_FOLDER;
                    folderName = uri.getLastPathSegment();
                } else if (uri.getPathSegments().size() == 3 && "file".equals(uri.getPathSegments().get(1))) {
                    requestType = TYPE_PDF_FILE;
                    folderName = uri.getPathSegments().get(0);
                    fileName = uri.getLastPathSegment();
                } else {
                    throw new ParseException(host + " is not a valid host of the url!");
                }

                break;
            case "file":
                // Only the last path segment is used, and folderName stays null.
                requestType = TYPE_PDF_FILE;
                fileName = uri.getLastPathSegment();

                break;
            case "profile":
                requestType = TYPE_PROFILE;
                profileName = uri.getLastPathSegment();

                break;
            default:
                throw new ParseException(host + " is not a valid host of the url!");
        }

        // The toolbar shows unless the parameter is exactly "0", while modal needs exactly "1";
        // absent parameters give a visible toolbar and a non-modal request.
        toolbarVisible = !"0".equals(uri.getQueryParameter("toolbar"));
        modal = "1".equals(uri.getQueryParameter("modal"));

        // "page" is 1-based in the uri; a missing or invalid value gives -1
        try {
            // For example page=3 gives pageIndex 2.
            pageIndex = Integer.valueOf(uri.getQueryParameter("page")) - 1;
        } catch (NumberFormatException e) {
            pageIndex = -1;
        }
    }
}
