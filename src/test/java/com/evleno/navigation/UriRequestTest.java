/*
 * Checks how UriRequest turns app links into requests. Folder-and-file links give a PDF request
 * with folder, file, page and display flags, and profile links give a profile name. Unknown hosts,
 * a link without a host, and folder paths of the wrong shape throw ParseException.
 */
package com.evleno.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriRequestTest {

    @Test
    public void parsesFolderFileAndQuery() throws Exception {
        UriRequest file = new UriRequest(Uri.parse("evleno://folder/Sales/file/deck.pdf?page=3&toolbar=0&modal=1"));
        assertEquals(UriRequest.TYPE_PDF_FILE, file.requestType);
        assertEquals("Sales", file.folderName);
        assertEquals("deck.pdf", file.fileName);
        // The query's page=3 gives pageIndex 2, so the page is counted from one in the link and
        // from zero in the request. toolbar=0 hides the toolbar and modal=1 sets modal.
        assertEquals(2, file.pageIndex);
        assertFalse(file.toolbarVisible);
        assertTrue(file.modal);

        UriRequest profile = new UriRequest(Uri.parse("evleno://profile/Marketing?page=x"));
        assertEquals(UriRequest.TYPE_PROFILE, profile.requestType);
        assertEquals("Marketing", profile.profileName);
        // A non-numeric page gives -1, and without a toolbar parameter the toolbar stays visible.
        assertEquals(-1, profile.pageIndex);
        assertTrue(profile.toolbarVisible);
    }

    @Test(expected = UriRequest.ParseException.class)
    public void refusesUnknownHost() throws Exception {
        new UriRequest(Uri.parse("evleno://channel/1"));
    }

    @Test(expected = UriRequest.ParseException.class)
    public void refusesALinkWithNoHost() throws Exception {
        // With a single slash the link has no authority, so "folder" falls into the path and there
        // is no host.
        new UriRequest(Uri.parse("evleno:/folder/archive"));
    }

    @Test(expected = UriRequest.ParseException.class)
    public void refusesFolderWithWrongSegments() throws Exception {
        // "folder" must be followed by a name, "file" and a file name, so two bare segments are
        // refused.
        new UriRequest(Uri.parse("evleno://folder/a/b"));
    }
}
