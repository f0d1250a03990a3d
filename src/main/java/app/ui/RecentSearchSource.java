/*
 * Common contract for recent-search sources; loading may fail with VolleyError.
 */
package app.ui;

import com.evleno.volley.VolleyError;

import java.util.List;

public interface RecentSearchSource {

    List<RecentSearch> load() throws VolleyError;

}
