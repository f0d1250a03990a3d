package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.evleno.dialogs.EvlenoDialogTinter;
import com.evleno.events.LogoutEvent;
import com.evleno.events.SessionChangedEvent;
import com.evleno.login.model.UserDetails;
import com.evleno.model.SPUserInfo;
import com.evleno.storage.PathManager;
import com.evleno.sync.model.BasicIconInfo;

/**
 * The current session. It is loaded from the stored account by SessionLoader on first use, built
 * again around the same account after a login or an update, and ended by logout. Callers read it
 * through getSession() or through this object, which answers for the current session.
 */
public final class SessionManager implements SessionSource {
    private static SessionManager instance;

    private final Context appContext;
    private SessionInfo session;

    private SessionManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        instance = new SessionManager(context);
    }

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SessionManager.init was not called");
        }
        return instance;
    }

    /**
     * The current session, loaded from storage when there is none yet.
     */
    public static SessionInfo getSession() {
        return getInstance().current();
    }

    private synchronized SessionInfo current() {
        if (session == null) {
            session = new SessionLoader(appContext).loadSession();
        }
        return session;
    }

    /**
     * Builds the session again for the current user, whose account the app keeps in memory as it
     * saves it: paths, organisation and the other files are read anew.
     */
    public static void update() {
        SessionManager manager = getInstance();
        synchronized (manager) {
            if (manager.session != null) {
                SessionSnapshot next = new SessionSnapshot();
                new SessionLoader(manager.appContext).fillSession(next, manager.session.getUserInfo());
                manager.session = next;
            }
        }
    }

    /**
     * Stores the details the server returned for the current user and reloads the session.
     */
    public static void updateUserDetails(Context context, UserDetails details) {
        SPUserInfo userInfo = getSession().getUserInfo();
        userInfo.email = details.email;
        userInfo.username = details.username;
        userInfo.contactName = details.contactName;
        userInfo.culture = details.culture;
        userInfo.featureFlags.copyFrom(details.featureFlags);
        SPUserInfo.save(context, userInfo);
        update();
    }

    /**
     * Forgets the stored account, so the session that follows is an empty one, and tells the
     * screens.
     */
    public static void logout(Context context) {
        SPUserInfo.clear(context);
        SessionManager manager = getInstance();
        synchronized (manager) {
            manager.session = null;
        }
        EventBus.getDefault().post(new SessionChangedEvent());
        EventBus.getDefault().post(new LogoutEvent());
    }

    public boolean isLoggedIn() {
        return !getUserInfo().isIncomplete();
    }

    @Override
    public boolean isAnonymous() {
        return current().isAnonymous();
    }

    @Override
    public SharedPreferences getPreferences(Context context, String name) {
        return current().getPreferences(context, name);
    }

    @Override
    public SPUserInfo getUserInfo() {
        return current().getUserInfo();
    }

    @Override
    public Organisation getOrganisation() {
        return current().getOrganisation();
    }

    @Override
    public EvlenoDialogTinter getDialogTinter() {
        return current().getDialogTinter();
    }

    @Override
    public PathManager getPathManager() {
        return current().getPathManager();
    }

    @Override
    public BasicIconInfo getIconInfo() {
        return current().getIconInfo();
    }

    @Override
    public long getTimestamp() {
        return current().getTimestamp();
    }

    /**
     * A group that a user profile (UserAccount) belongs to.
     */
    public static final class Group {
    }
}
