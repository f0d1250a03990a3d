/*
 * Callback receiving the recent search the user picked.
 */
package app.ui;

public interface RecentSearchListener {
    void onRecentSearchSelected(RecentSearch recentSearch);
}
