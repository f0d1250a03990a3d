/*
 * Maps "sp" URIs to integer screen codes, and maps those codes to fragments and title string
 * resources. matchUri resolves a code from the UriMatcher table and, for profile and collection
 * URIs that carry a path, from the authority alone; createFragment and getTitleResource then
 * switch on that code. The builder methods produce URIs that matchUri and getProfileId read back.
 */
package app.ui;

import android.content.UriMatcher;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.evleno.R;
import com.evleno.content.home.fragments.ContentFragment;
import com.evleno.enums.SPMenuItem;
import com.evleno.showcasereports.fragments.ShowcaseReportsFragment;

public final class ContentRouter {
    /**
     * Each rule registers an authority with a null path, so the table matches only URIs with no
     * path. The codes used are 1, 2, 4, 5, 6, 7 and 8; none is registered for 3.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("profile", null, 1);
        uriMatcher.addURI("messages", null, 2);
        uriMatcher.addURI("contacts", null, 4);
        uriMatcher.addURI("showcaseInsights", null, 5);
        uriMatcher.addURI("content", null, 6);
        uriMatcher.addURI("channelsOverview", null, 8);
        uriMatcher.addURI("collection", null, 7);
    }

    public static final int matchUri(Uri uri) {
        // A null URI yields NO_MATCH (-1) without touching the matcher.
        int action = uri != null ? uriMatcher.match(uri) : UriMatcher.NO_MATCH;
        if (uri != null) {
            if (action == UriMatcher.NO_MATCH) {
                // Fall back on the authority alone when the matcher finds nothing, e.g. for sp://profile/{someId}.
                if (uri.getAuthority() != null) {
                    switch (uri.getAuthority()) {
                        case "profile": {
                            action = 1;
                            break;
                        }
                        case "collection": {
                            action = 7;
                            break;
                        }
                    }
                }
            }
        }
        return action;
    }

    /**
     * Only codes 2, 4, 5 and 6 create a fragment. Any other code, including 1, 7, 8 and NO_MATCH,
     * returns null, which callers must handle.
     */
    public static final Fragment createFragment(int currentItem) {
        Fragment fragment = null;
        switch (currentItem) {
            case 2:
                fragment = new AnnouncementsFragment();
                break;
            case 4:
                fragment = new CrmContactsDialogFragment();
                break;
            case 5:
                fragment = new ShowcaseReportsFragment();
                break;
            case 6:
                fragment = new ContentFragment();
                break;
        }
        return fragment;
    }

    /**
     * Codes 2, 4, 5 and 6 take their title from SPMenuItem, and 7 and 8 from string resources. Any
     * other code, such as 1 or NO_MATCH, returns 0.
     */
    public static final int getTitleResource(int currentItem) {
        int resource = 0;
        switch (currentItem) {
            case 2:
                resource = SPMenuItem.Notifications.name;
                break;
            case 4:
                resource = SPMenuItem.Contacts.name;
                break;
            case 5:
                resource = SPMenuItem.Share.name;
                break;
            case 6:
                resource = SPMenuItem.Content.name;
                break;
            case 7:
                resource = R.string.home_collections;
                break;
            case 8:
                resource = R.string.home_channels;
                break;
        }
        return resource;
    }

    public static final Uri buildProfileUri(String userId) {
        return new Uri.Builder().scheme("sp")
                                .authority("profile")
                                .appendPath(String.valueOf(userId))
                                .build();
    }

    public static final Uri buildCollectionUri(long collectionId) {
        return new Uri.Builder().scheme("sp")
                                .authority("collection")
                                .appendPath(String.valueOf(collectionId))
                                .build();
    }

    public static final Uri buildAuthorityUri(String authorityId) {
        return new Uri.Builder().scheme("sp")
                                .authority(authorityId)
                                .build();
    }

    public static final String getProfileId(Uri uri) {
        String id = null;
        if (uri != null && !uri.getPathSegments().isEmpty()) {
            if (matchUri(uri) == 1) {
                id = uri.getPathSegments().get(0);
            }
        }
        return id;
    }

    public static final boolean isPersonalChannel(Uri uri) {
        // Calling equals on the literal makes a null id return false.
        return "PersonalChannel".equals(getProfileId(uri));
    }
}
