/*
 * Robolectric tests that drive the search loader the way the search field does and check where its
 * results come from. Each test starts the test content app and registers with the event bus, so
 * onEvent collects every offline-results notice in arrival order. The search() helper builds a
 * loader, starts it, gives it filters and a query, waits for the first non-null delivery and then
 * stops it. A failing server is simulated by pointing the base URL property at an unreachable
 * local port. Lost network is simulated by a disconnected active network on the shadowed
 * ConnectivityManager. ids() reduces results to a sorted list so that assertions ignore result
 * order.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.crashlytics.android.Crashlytics;
import com.evleno.search.apis.OfflineResultsShowingEvent;
import com.evleno.volley.VolleyError;
import com.evleno.search.models.SearchResult;
import com.evleno.search.models.Tag;
import com.evleno.session.SPEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The search field's loader: online through the server's search, offline (no network, or the
 * server failing) through the local database with the offline notice; tags and recent searches.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLoaderTest {
    /**
     * The application context, used both to build loaders and to reach the connectivity service
     * that offline() shadows.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by onEvent across the whole test, so checks read the last entry to see the notice
     * from the latest search.
     */
    private final List<OfflineResultsShowingEvent> notices = new ArrayList<>();

    @Before
    public void start() throws Exception {
        ContentTestApp.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        // The default bus outlives a test, so unregistering stops this instance from receiving
        // later tests' notices.
        EventBus.getDefault().unregister(this);
        ContentTestApp.stop();
    }

    /**
     * Invoked through the bus for each offline-results notice; it only records the notice.
     */
    public void onEvent(OfflineResultsShowingEvent event) {
        notices.add(event);
    }

    @Test
    public void searchesOnlineAndLocallyWithTheNoticeWhenTheServerFailsOrTheNetworkIsGone() throws Exception {
        SearchResults online = search("pump", null);
        assertTrue(online.isRemote());
        // ids() sorts, so this order is alphabetical rather than the server's ranking.
        assertEquals(Arrays.asList("a-img", "a-pdf"), ids(online));
        assertTrue(notices.isEmpty());

        // The server can't be reached: the local database answers and the notice says the connection is slow.
        String baseUrl = System.getProperty(SPEnvironment.BASE_URL_PROPERTY);
        // Nothing is expected to listen on port 1, so the online request fails and the loader must
        // fall back to the local database.
        System.setProperty(SPEnvironment.BASE_URL_PROPERTY, "http://127.0.0.1:1/api/");
        // The count is taken before the search, so index crashReports points at the first
        // exception this search logs.
        int crashReports = Crashlytics.getLoggedExceptions().size();
        try {
            SearchResults fallback = search("pump", null);
            assertFalse(fallback.isRemote());
            // A slow-connection notice marks the server-failure case, as opposed to the no-network
            // case checked below.
            assertTrue(notices.get(notices.size() - 1).isSlowConnection());
            // The failed call is reported to the crash reporter.
            assertTrue(Crashlytics.getLoggedExceptions().get(crashReports) instanceof VolleyError);
        } finally {
            // The property is process-wide, so it is restored even when an assertion fails;
            // otherwise later searches would keep hitting the dead address.
            System.setProperty(SPEnvironment.BASE_URL_PROPERTY, baseUrl);
        }

        // The server URL is valid again here, so a local result can only come from the loader
        // seeing no network.
        offline();
        SearchResults local = search("brochure", null);
        assertFalse(local.isRemote());
        assertTrue(ids(local).toString(), ids(local).contains("Brochures"));
        // With no network at all, the notice is posted with isSlowConnection false.
        assertFalse(notices.get(notices.size() - 1).isSlowConnection());
    }

    @Test
    public void anOfflineSearchWithALeadingSpaceFindsTheSameResults() {
        offline();
        // The leading space must not keep the local search from matching "Brochures".
        SearchResults local = search(" brochure", null);
        assertTrue(ids(local).toString(), ids(local).contains("Brochures"));
    }

    @Test
    public void tagsFilterTheSearchAndRecentSearchesComeFromTheServerThenFromTheCache() throws Exception {
        List<Tag> tags = new ArrayList<>();
        new TagLoader(context).loadItems(context, tags);
        List<String> names = new ArrayList<>();
        for (Tag tag : tags) {
            names.add(tag.getLabel());
        }
        // Sorted because the tag loader's order is not part of what is checked.
        Collections.sort(names);
        assertEquals(Arrays.asList("Brochure", "Product", "Training"), names);
        // indexOf returns -1 when the label is missing, which would make get() throw rather than
        // fail the assertion.
        Tag brochure = tags.get(indexOf(tags, "Brochure"));
        // The Brochure tag narrows "pump" from the two ids seen online to the PDF alone.
        assertEquals(Collections.singletonList("a-pdf"), ids(search("pump", Collections.singletonList(brochure))));

        List<RecentSearch> recent = new ArrayList<>();
        new RecentSearchLoader(context).loadItems(context, recent);
        assertEquals("dosing", recent.get(0).query);
        assertEquals("Brochure", recent.get(0).tags.get(0).getLabel());

        offline();
        List<RecentSearch> cached = new ArrayList<>();
        // Offline, one load pass may not yet return cached rows, so idleUntil repeats the load
        // with a fresh loader until the list is non-empty.
        ContentTestApp.idleUntil(() -> {
            new RecentSearchLoader(context).loadItems(context, cached);
            return !cached.isEmpty();
        });
        assertEquals("dosing", cached.get(0).query);
        // An equal date shows that the cached entry is the one stored from the server's answer
        // above.
        assertEquals(recent.get(0).date, cached.get(0).date);
    }

    /** Runs the loader as the search field does: started, then given the query. */
    private SearchResults search(String query, List<Tag> tags) {
        SearchLoader loader = new SearchLoader(context);
        // The loader settings the search field uses: at most 15 results, with filters and shared
        // items included.
        loader.limit = 15;
        loader.filtersEnabled = true;
        loader.includeShared = true;
        List<SearchResults> delivered = new ArrayList<>();
        // Null deliveries are skipped, so the wait below only ends on a real result.
        loader.registerListener(0, (l, data) -> {
            if (data != null) {
                delivered.add((SearchResults) data);
            }
        });
        // The loader is started before it gets the query, matching the field's order of calls.
        loader.startLoading();
        loader.updateFilters(null, tags, null, query, true);
        // Only the first delivery is returned; anything delivered later is ignored.
        ContentTestApp.idleUntil(() -> !delivered.isEmpty());
        // Stopping ends the loader's work so it cannot deliver into a later search.
        loader.stopLoading();
        return delivered.get(0);
    }

    private void offline() {
        // Reports a disconnected Wi-Fi network as active; this stays in effect for the rest of the
        // test.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    /**
     * A linear scan by label that returns the first match, or -1 when there is none.
     */
    private static int indexOf(List<Tag> tags, String label) {
        for (int i = 0; i < tags.size(); i++) {
            if (label.equals(tags.get(i).getLabel())) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> ids(SearchResults results) {
        List<String> ids = new ArrayList<>();
        for (SearchResult result : results.items) {
            // Uses the asset id when there is one, otherwise the display name; for example, the
            // local "Brochures" entry is matched by its name.
            ids.add(result.asset != null && result.asset.getId() != null ? result.asset.getId() : result.getDisplayName());
        }
        Collections.sort(ids);
        return ids;
    }
}
