/*
 * Read-only view of session state that SessionInfo implements. Its copy constructor accepts any
 * implementation, and getPreferences returns the preferences file meant for the session's user.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.evleno.dialogs.EvlenoDialogTinter;
import com.evleno.model.SPUserInfo;
import com.evleno.storage.PathManager;
import com.evleno.sync.model.BasicIconInfo;

public interface SessionSource {

    public abstract boolean isAnonymous();

    public abstract SharedPreferences getPreferences(Context context, String name);

    public abstract SPUserInfo getUserInfo();

    public abstract Organisation getOrganisation();

    public abstract EvlenoDialogTinter getDialogTinter();

    public abstract PathManager getPathManager();

    public abstract BasicIconInfo getIconInfo();

    public abstract long getTimestamp();
}
