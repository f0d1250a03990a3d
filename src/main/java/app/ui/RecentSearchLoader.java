/*
 * Fills a list with recent searches. The remote source is used when a network is connected or
 * connecting, the stored offline source otherwise. If the remote source fails, the offline source
 * is tried once more. Any failure is logged at verbose level.
 */
package app.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evleno.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public final class RecentSearchLoader extends ListLoader<RecentSearch> {

    public RecentSearchLoader(Context context) {
        super(context);
    }

    @Override
    public final void loadItems(final Context context, List<RecentSearch> items) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
            Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager.getActiveNetworkInfo();
        // Missing active network info counts as offline.
        final boolean hasNetwork = info != null ? info.isConnectedOrConnecting() : false;

        final RecentSearchSource source;
        if (hasNetwork) {
            source = new RecentSearchesRemoteLoader(context);
        } else {
            source = new RecentSearchesLoader(context);
        }

        try {
            final List<RecentSearch> searches = source.load();

            // A null or empty result empties the list, so earlier items don't linger.
            if (searches == null || searches.isEmpty()) {
                items.clear();
            } else {
                items.clear();
                items.addAll(searches);
            }
        } catch (VolleyError e) {
            // Only a remote failure retries offline; an offline failure leaves the list unchanged.
            if (source instanceof RecentSearchesRemoteLoader) {
                // We had an error while getting searches from the network, so fall back to the
                // offline source.
                List<RecentSearch> stored = loadOffline(context);

                // If the offline data is also empty, the list keeps whatever it held before this
                // load.
                if (stored != null && !stored.isEmpty()) {
                    items.clear();
                    items.addAll(stored);
                }
            }

            Logger.verbose("RecentSearchLoader", "Unable to fetch recent searches", e);
        }
    }

    /**
     * Returns an empty list instead of throwing when the offline source fails.
     */
    private static List<RecentSearch> loadOffline(Context context) {
        try {
            return new RecentSearchesLoader(context).load();
        } catch (VolleyError e) {
            return new ArrayList<>();
        }
    }

}
