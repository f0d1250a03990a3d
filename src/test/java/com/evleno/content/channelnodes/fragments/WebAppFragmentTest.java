/*
 * Opens a web app asset from the second channel and exercises the JavaScript interface registered
 * on its web view as EvlenoAndroid. Bridge methods are called straight from Java. Their answers
 * are read back as the last script the shadowed web view evaluated, so each check waits until that
 * script changes to the expected callback. It also checks that the web view client serves the
 * asset URLs the bridge hands out from local files, and that sharing starts the share screen.
 */
package com.evleno.content.channelnodes.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebResourceResponse;

import com.evleno.R;
import com.evleno.activities.ChannelActivity;
import com.evleno.activities.HomeActivity;
import com.evleno.content.asset.activities.AssetActivity;
import com.evleno.content.asset.fragments.MultipleAssetsFragment;
import com.evleno.content.asset.fragments.WebAppFragment;
import com.evleno.share.activities.ShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.ContentTestApp;
import app.ui.EvlenoJsInterface;

/** A web app asset: unpacked and shown in SPWebView, whose EvlenoAndroid bridge answers the page's calls. */
@RunWith(RobolectricTestRunner.class)
public class WebAppFragmentTest {
    @Before
    public void start() throws Exception {
        ContentTestApp.start();
    }

    @After
    public void stop() {
        ContentTestApp.stop();
    }

    private static FolderFragment folder(ChannelActivity activity) {
        return (FolderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /**
     * Returns the first WebAppFragment among the children of a MultipleAssetsFragment, or null
     * until the pager has added it.
     */
    private static WebAppFragment webApp(AssetActivity viewer) {
        for (Fragment pager : viewer.getSupportFragmentManager().getFragments()) {
            if (pager instanceof MultipleAssetsFragment) {
                for (Fragment page : pager.getChildFragmentManager().getFragments()) {
                    if (page instanceof WebAppFragment) {
                        return (WebAppFragment) page;
                    }
                }
            }
        }
        return null;
    }

    /** What the bridge last handed the page through EvlenoLib._internalCallback. */
    private static String callback(WebAppFragment app) {
        // Waits only for some evaluated script, so it can return an answer left from an earlier
        // call; callers wait for a given prefix or a change of content.
        ContentTestApp.idleUntil(() -> shadowOf(app.webView).getLastEvaluatedJavascript() != null);
        return shadowOf(app.webView).getLastEvaluatedJavascript();
    }

    /** Opens Anna's "Dose calculator" from the Training channel and returns its page once loaded. */
    private static WebAppFragment open() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView strip = home.findViewById(R.id.recyclerview_channels);
        ContentTestApp.idleUntil(() -> strip.getChildCount() > 1);
        strip.getChildAt(1).performClick();                                   // "Training"
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // This channel shows two rows, and the second is the web app.
        ContentTestApp.idleUntil(() -> folder(channel).recyclerView.getChildCount() == 2);
        folder(channel).recyclerView.getChildAt(1).performClick();           // "Dose calculator"
        Intent open = shadowOf(channel).getNextStartedActivity();
        AssetActivity viewer = Robolectric.buildActivity(AssetActivity.class, open).setup().get();
        // Waits until the fragment has asked its web view to load a URL, the point from which the
        // page counts as open.
        ContentTestApp.idleUntil(() -> webApp(viewer) != null && shadowOf(webApp(viewer).webView).getLastLoadedUrl() != null);
        return webApp(viewer);
    }

    @Test
    public void webAppLoadsAndItsBridgeAnswers() {
        WebAppFragment app = open();
        assertTrue(shadowOf(app.webView).getLastLoadedUrl(), shadowOf(app.webView).getLastLoadedUrl().endsWith("index.html"));

        EvlenoJsInterface bridge = (EvlenoJsInterface) shadowOf(app.webView).getJavascriptInterface("EvlenoAndroid");
        // hasFeature answers with a number, not a boolean: 1 for collections and 2 for calendar in
        // this setup.
        assertEquals(1, bridge.hasFeature("collections"));
        assertEquals(2, bridge.hasFeature("calendar"));

        bridge.getCollections();
        // The answer arrives as evaluated script whose JSON holds the collection names.
        assertTrue(callback(app), callback(app).contains("\"name\":\"Favourites\""));
        bridge.createCollection("Web picks");
        // The next answer is told apart from the last by its content: once Favourites is gone, the
        // createCollection reply has replaced the list.
        ContentTestApp.idleUntil(() -> !callback(app).contains("Favourites"));
        assertTrue(callback(app), callback(app).startsWith("EvlenoLib._internalCallback(\"createCollection\""));
        bridge.getEvlenoApi();
        // Likewise, the getEvlenoApi reply has arrived once createCollection is gone, and it
        // carries the test server's base URL.
        ContentTestApp.idleUntil(() -> !callback(app).contains("createCollection"));
        assertTrue(callback(app), callback(app).contains(ContentTestApp.server.baseUrl()));
    }

    @Test
    public void bridgeSearchesListsAFolderNamesFilesAndShares() throws Exception {
        WebAppFragment app = open();
        EvlenoJsInterface bridge = (EvlenoJsInterface) shadowOf(app.webView).getJavascriptInterface("EvlenoAndroid");

        // The reply's callback name differs from the bridge method (searchByQuery answers as
        // getAssetsByQuery), so each wait matches on the reply's prefix.
        bridge.searchByQuery("brochure");
        ContentTestApp.idleUntil(() -> callback(app).startsWith("EvlenoLib._internalCallback(\"getAssetsByQuery\""));
        assertTrue(callback(app), callback(app).contains("Product brochure"));
        bridge.searchByTag("Training");
        ContentTestApp.idleUntil(() -> callback(app).startsWith("EvlenoLib._internalCallback(\"getAssetsByTags\""));
        // The tag search must leave out the brochure, which lacks the Training tag.
        assertTrue(callback(app), callback(app).contains("Welcome message") && callback(app).contains("Dose calculator") && !callback(app).contains("Product brochure"));
        bridge.getAssetsInFolder("brochures");                               // the "Brochures" folder
        ContentTestApp.idleUntil(() -> callback(app).startsWith("EvlenoLib._internalCallback(\"getAssetsInFolder\""));
        assertTrue(callback(app), callback(app).contains("Product brochure") && callback(app).contains("Service notes"));

        // The page's links to a file and to its preview are answered from the local copies.
        assertEquals("evleno://asset-url/a-pdf", bridge.getAssetFileUrl("a-pdf", ""));
        // Width and height are passed as strings, and neither appears in the returned URL.
        assertEquals("evleno://asset-preview/a-pdf", bridge.getAssetPreviewUrl("a-pdf", "240", "240"));
        // The URL the bridge returns goes to the web view client's interceptor, as a page request
        // for it would.
        WebResourceResponse file = shadowOf(app.webView).getWebViewClient().shouldInterceptRequest(app.webView, bridge.getAssetFileUrl("a-pdf", ""));
        assertEquals("application/pdf", file.getMimeType());
        // '%' is the first byte of a PDF header, so the response body is the PDF file itself.
        assertEquals('%', file.getData().read());

        bridge.share("email", "n1");                                         // the brochure's node
        ContentTestApp.idleUntil(() -> callback(app).startsWith("EvlenoLib._internalCallback(\"share\""));
        // The share reply reports success, and the fragment's activity starts the share screen.
        assertTrue(callback(app), callback(app).contains("success"));
        assertEquals(ShareActivity.class.getName(), shadowOf(app.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }
}
