/*
 * Checks how AppHelper.createAssetFragment picks a viewer fragment. With no local file it gives
 * DownloadFileFragment. With a file it goes by type and name: type 3 with ".pdf" gives
 * PdfDocumentFragment, type 3 with ".docx" gives NotSupportedFileTypeFragment, and type 7 gives
 * WebAppFragment. A collection item with a page gives PdfPageFragment. downloaded() writes its
 * file where the session's PathManager says, so signIn must run before it.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.evleno.content.asset.fragments.DownloadFileFragment;
import com.evleno.content.asset.fragments.NotSupportedFileTypeFragment;
import com.evleno.content.asset.fragments.PdfDocumentFragment;
import com.evleno.content.asset.fragments.PdfPageFragment;
import com.evleno.content.asset.fragments.WebAppFragment;
import com.evleno.content.asset.model.Asset;
import com.evleno.content.collections.model.CollectionItem;
import com.evleno.model.SPUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** AppHelper.createAssetFragment picks the viewer from the asset's type and its local file. */
@RunWith(RobolectricTestRunner.class)
public class AssetFragmentSelectionTest {

    @Before
    public void signIn() {
        // init comes before getInstance, since the user info is read from it straight after.
        SessionManager.init(RuntimeEnvironment.getApplication());
        SPUserInfo user = SessionManager.getInstance().getUserInfo();
        user.apiKey = "user";
        user.userId = 1;
        user.organisationId = 1;
        user.username = "token";
        user.contactName = "instance";
        user.environment = LoggedInApp.acme("");
        // The tests read none of these values back; they only need to form a session.
        SessionManager.update();
    }

    /**
     * Builds an asset and writes a one-byte file at its asset path, so createAssetFragment finds a
     * local copy; the file's content is never checked.
     */
    private static Asset downloaded(String id, String name, int type) throws Exception {
        Asset asset = new Asset();
        asset.setId(id);
        asset.setName(name);
        asset.setType(type);
        // Id, name and type are set before the path is asked for, since getAssetPath is given the
        // whole asset.
        File file = new File(SessionManager.getInstance().getPathManager().getAssetPath(asset));
        // The asset folder may not exist yet in a fresh test run, so it is created first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        return asset;
    }

    @Test
    public void viewerFollowsTypeAndLocalCopy() throws Exception {
        Asset missing = new Asset();
        missing.setId("missing");
        missing.setName("deck.pdf");
        missing.setType(3);
        // No file is written for "missing", so the download screen is chosen even though its type
        // and name match the PDF case below.
        assertTrue(AppHelper.createAssetFragment(missing, null, null) instanceof DownloadFileFragment);

        Asset pdf = downloaded("pdf", "deck.pdf", 3);
        Fragment document = AppHelper.createAssetFragment(pdf, null, null);
        assertTrue(document instanceof PdfDocumentFragment);
        // The fragment carries the asset as its "asset" parcelable argument; equality here goes
        // through Asset.equals.
        assertEquals(pdf, document.getArguments().getParcelable("asset"));

        // Same type 3 as the PDF; only the extension differs, and that alone changes the viewer.
        assertTrue(AppHelper.createAssetFragment(downloaded("doc", "notes.docx", 3), null, null) instanceof NotSupportedFileTypeFragment);
        assertTrue(AppHelper.createAssetFragment(downloaded("app", "app.zip", 7), null, null) instanceof WebAppFragment);
    }

    @Test
    public void collectionItemOfOnePageOpensThatPage() throws Exception {
        CollectionItem item = new CollectionItem();
        item.setAsset(downloaded("pdf", "deck.pdf", 3));
        item.setPage(2);

        // Passing the item as the third argument is what turns the whole-document viewer into a
        // single-page one.
        Fragment fragment = AppHelper.createAssetFragment(item.getAsset(), null, item);

        assertTrue(fragment instanceof PdfPageFragment);
        // The page goes into the fragment's arguments unchanged, as 2. CollectionMapper, by
        // contrast, sends pages 1-based.
        assertEquals(2, fragment.getArguments().getInt("page"));
    }
}
