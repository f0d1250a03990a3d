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
        // CRM is available only when a user is logged in, the organisation's CRM service is
        // Salesforce (type 2, or 3 for its sandbox), and the user may connect to Salesforce.
        final SessionManager sessionManager = SessionManager.getInstance();
        if (sessionManager.isLoggedIn()) {
            final SessionInfo session = sessionManager.getSession();
            final int crmType = session.getOrganisation().crmService.count;
            return (crmType == 2 || crmType == 3) && session.getUserInfo().featureFlags.salesforceConnectEnabled;
        }
        // With no logged-in session, CRM is always reported as unavailable.
        return false;
    }

    public static final class SingletonHolder {
        public static final CrmConfig INSTANCE = new CrmConfig();
    }
}
