/*
 * Searches for "pump" online after logging in through the shared helper, once over the whole text
 * and once over titles only, and compares the matched asset ids.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evleno.search.models.SearchResult;
import com.evleno.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The online search (search/query): a title-only search matches names only, a full one the text too. */
@RunWith(RobolectricTestRunner.class)
public class OnlineSearchTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = LoggedInApp.startServer();
    }

    @After
    public void stopServer() {
        LoggedInApp.stopServer();
    }

    @Test
    public void titleOnlyMatchesNamesWhileAFullSearchAlsoMatchesTheText() throws Exception {
        AnnouncementsSyncTest.logIn(server);

        SearchResults full = new SearchRequestBuilder(0).setQuery("pump").build();
        assertTrue(full.isRemote());
        // Taken together, the two results mean "a-img" matches "pump" in its name, while "a-pdf"
        // matches only in its text, which is why the title-only search drops it.
        assertEquals(Arrays.asList("a-img", "a-pdf"), assetIds(full));

        SearchResults titles = new SearchRequestBuilder(0).setTitleOnly(true).setQuery("pump").build();
        assertEquals(Collections.singletonList("a-img"), assetIds(titles));
    }

    /**
     * Collects the asset id of each result and sorts them, so the assertions don't depend on the
     * order the server returns.
     */
    private static List<String> assetIds(SearchResults results) {
        List<String> ids = new ArrayList<>();
        for (SearchResult result : results.items) {
            ids.add(result.asset.getId());
        }
        Collections.sort(ids);
        return ids;
    }
}
