package app.ui;

/**
 * Stateless configurations used for CRM feature resolution.
 *
 */
public final class CrmConfig {
    private CrmConfig() {
        super();
    }

    /**
     * Convenience method for checking whether the Crm is available.
     *
     * @return whether crm is enabled on this server or not.
     */
    public static boolean isCrmAvailable() {
        // CRM is available only when a user is logged in, CRM is enabled in the session settings,
        // and the user is not restricted.
        final SessionManager sessionManager = SessionManager.getInstance();
        if (sessionManager.isLoggedIn()) {
            final EvlenoSession session = sessionManager.getSession();
            return session.settings.crmEnabled && !session.userInfo.isRestricted();
        }
        // With no logged-in session, CRM is always reported as unavailable.
        return false;
    }

    public static final class SingletonHolder {
        public static final CrmConfig INSTANCE = new CrmConfig();
    }
}
