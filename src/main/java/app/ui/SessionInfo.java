/*
 * Holds the current session's user, organisation, dialog tinter, path manager, icon info and
 * timestamp, exposed through SessionSource. Its package-private fields are filled by
 * SessionLoader, or taken by the second constructor as the references another SessionSource
 * returns. getPreferences uses the user info to give each organisation and user a separate
 * preferences file.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.evleno.dialogs.EvlenoDialogTinter;
import com.evleno.model.SPUserInfo;
import com.evleno.storage.PathManager;
import com.evleno.sync.model.BasicIconInfo;

public class SessionInfo implements SessionSource {

    SPUserInfo userInfo;
    Organisation organisation;
    EvlenoDialogTinter dialogTinter;
    PathManager pathManager;
    BasicIconInfo iconInfo;
    /**
     * SessionLoader copies this from the parsed icon info; a new instance otherwise keeps the
     * default of 0.
     */
    long timestamp;

    public SessionInfo() {
    }

    public SessionInfo(final SessionSource source) {
        userInfo = source.getUserInfo();
        organisation = source.getOrganisation();
        dialogTinter = source.getDialogTinter();
        pathManager = source.getPathManager();
        iconInfo = source.getIconInfo();
        timestamp = source.getTimestamp();
    }

    @Override
    public final boolean isAnonymous() {
        // userInfo must be set before this is called.
        return !userInfo.isIncomplete();
    }

    @Override
    public final SharedPreferences getPreferences(final Context context, final String destinationPrefs) {
        // userInfo must be non-null. Complete user info prefixes the file name, so organisationId 3,
        // userId 120 and "settings" give "3_120_settings".
        final String preferenceName;

        if (!userInfo.isIncomplete()) {
            preferenceName = userInfo.organisationId + "_" + userInfo.userId + "_" + destinationPrefs;
        } else {
            // Incomplete user info uses the plain name, so all such sessions share one file per
            // name.
            preferenceName = destinationPrefs;
        }

        // Private mode keeps the file readable by this app only.
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    @Override
    public final SPUserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public final Organisation getOrganisation() {
        return organisation;
    }

    @Override
    public final EvlenoDialogTinter getDialogTinter() {
        return dialogTinter;
    }

    @Override
    public final PathManager getPathManager() {
        return pathManager;
    }

    @Override
    public final BasicIconInfo getIconInfo() {
        return iconInfo;
    }

    @Override
    public final long getTimestamp() {
        return timestamp;
    }
}
