/*
 * Loads every theme row from ThemeProvider, sorted by title without regard to case, and picks the
 * selected theme. The selected theme is the one matching the last-used showcase id in the
 * settings, or else the first default theme. A content observer registered in the constructor
 * feeds theme changes into the loader's content-changed handling, which onStartLoading turns into
 * a reload through takeContentChanged. deliverResult keeps one current ThemeSelection and hands it
 * out only while started. It empties replaced or discarded results, and onReset unregisters the
 * observer and drops the cached state.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;

import com.evleno.announcements.api.GetAnnouncementApiCall;

import java.util.ArrayList;
import java.util.Comparator;

// Loads all themes together with the selected one and reloads when the theme content changes.
public final class AnnouncementListLoader extends AsyncLoader<ThemeSelection> {
    private ForceLoadContentObserver changeObserver = new ForceLoadContentObserver();
    /**
     * Last accepted result; onStartLoading re-sends it before deciding whether to reload.
     */
    private ThemeSelection currentState;
    private final AppStatePreferences settings;

    static {
        new Comparator<ThemeRecord>() {
            @Override
            public int compare(ThemeRecord theme1, ThemeRecord theme2) {
                if (theme1 == null && theme2 == null) {
                    return 0;
                }
                if (theme1 == null) {
                    return 1;
                }
                if (theme2 == null) {
                    return -1;
                }
                return theme1.getTitle().compareToIgnoreCase(theme2.getTitle());
            }
        };
    }

    public AnnouncementListLoader(Context context) {
        super(context);

        // Registered with descendants included, so changes to any URI beneath the theme URI count
        // as well; only the constructor registers it, so after onReset no further changes arrive.
        this.context.getContentResolver().registerContentObserver(ThemeProvider.contentUri, true, changeObserver);
        // Settings are fetched once here, but the last-used theme id is read from them again on
        // every load.
        settings = new GetAnnouncementApiCall.SettingsStore(context, SessionManager.getInstance()).getLonelySettings();
    }

    @Override
    public ThemeSelection loadInBackground() {
        ArrayList<ThemeRecord> list = queryThemes();
        String selectedThemeId = settings.getShowcaseLastUsedTheme();
        ThemeRecord selectedFromResetPending = null;

        // Example: a stored id "b" with themes whose showcase ids are a and b selects b; an empty
        // id or one that no theme matches falls through to the default search below.
        if (!TextHelper.isEmpty(selectedThemeId)) {
            for (ThemeRecord theme : list) {
                if (selectedThemeId.equals(theme.getShowcaseId())) {
                    selectedFromResetPending = theme;
                    break;
                }
            }
        }

        ThemeRecord tentativeDefaultTheme = null;
        // The first theme flagged default in title order wins; if none is flagged, the selection
        // is null.
        if (selectedFromResetPending == null) {
            for (ThemeRecord theme : list) {
                if (theme.isDefault()) {
                    tentativeDefaultTheme = theme;
                    break;
                }
            }
        }

        return new ThemeSelection(list, selectedFromResetPending != null ? selectedFromResetPending : tentativeDefaultTheme);
    }

    private ArrayList<ThemeRecord> queryThemes() {
        Cursor cursor = null;
        ArrayList<ThemeRecord> themes = new ArrayList<ThemeRecord>();

        try {
            // Sorting is left to the provider query, so the list keeps the order of st_title
            // compared without case.
            cursor = context.getContentResolver().query(ThemeProvider.contentUri, null, null, null, "st_title COLLATE NOCASE");

            // A null cursor leaves the list empty instead of failing.
            while (cursor != null && cursor.moveToNext()) {
                themes.add(new ThemeRecord(cursor));
            }

        } finally {
            // Runs even when building a ThemeRecord throws, so the cursor is never left open.
            CursorUtils.closeQuietly(cursor);
        }

        return themes;
    }

    @Override
    public void deliverResult(ThemeSelection newState) {
        // A result arriving after reset is emptied and dropped instead of being cached or
        // delivered.
        if (isReset() && newState != null) {
            newState.themes.clear();
            newState.selectedTheme = null;
            return;
        }

        ThemeSelection oldState = currentState;
        currentState = newState;

        if (isStarted()) {
            super.deliverResult(newState);
        }

        // The old list is emptied only after the new one has been stored and handed out, and never
        // when the same object is delivered again.
        if (oldState != null && oldState != currentState) {
            oldState.themes.clear();
            oldState.selectedTheme = null;
        }
    }

    @Override
    protected void onStartLoading() {
        // Gives a restarting client the cached result at once.
        if (currentState != null) {
            deliverResult(currentState);
        }

        // See if we now have new data
        // The change flag is consumed here and folded into the pending reload.
        boolean isDirtyChange = takeContentChanged();

        // Reloads when content changed while stopped or when nothing is cached yet; otherwise the
        // re-sent cache is enough.
        if (isDirtyChange || currentState == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Cancels an in-flight load only; the cached result stays for the next start.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        cancelLoad();

        // Unregistered here because onReset ends the loader's use of the observer.
        context.getContentResolver().unregisterContentObserver(changeObserver);

        if (currentState != null) {
            currentState.themes.clear();
            currentState.selectedTheme = null;
            currentState = null;
        }
    }
}
